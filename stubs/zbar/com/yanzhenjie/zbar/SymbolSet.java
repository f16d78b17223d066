/*
 * Stand-in for the zbar library's SymbolSet (com.yanzhenjie.zbar): the codes the last scan found.
 */
package com.yanzhenjie.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
