/*
 * Stand-in for the native libiconv that the zbar library's package carried for Android devices
 * alone. QRActivity loads it before it scans; the zbar stand-in (stubs/zbar) decodes in Java, so
 * this library only has to load. The build compiles it to target/native/libiconv.so.
 */
