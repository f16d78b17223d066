/*
 * Static helpers and shared state used across screens. It offers IPv4 and IPv6 text checks, a
 * same-subnet test built on the device's first 192. or 172. address, and a locale-to-language
 * mapping. It also captures screen metrics from an Activity, sizes text by growing a TextView's
 * font until the text stops fitting, looks up the app name and version, and finds the top activity
 * by Android version. State lives in public static fields (socket, bound service, screen metrics,
 * language), so getGlobalVariables and getLanguese must run before code reads pixelHeight, density
 * or language. mServiceConnection fills mService when the service it is bound with connects.
 */
package com.telvevel.msigdragondashboard2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Global {
    public Global(){}
    private static final String PATTERN =
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    // Eight groups of up to four hex digits, or fewer around one "::".
    private static final String PATTERN_IPV6 =
            "^(([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}|" +
                    "([0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){0,6})?::([0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){0,6})?)$";
    //Socket Server Setting
    public static Socket socket = new Socket();

    /**
     * It stays null until onServiceConnected runs, and onServiceDisconnected leaves it unchanged.
     */
    public static SocketServerService mService = null;

    public static ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            Log.d("SocketServer", "onServiceConnected");
            // The cast succeeds only for a binder of type SocketServerService.LocalBinder; any
            // other binder throws ClassCastException here.
            Global.mService = ((SocketServerService.LocalBinder)serviceBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            Log.d("SocketServer", "onServiceDisconnected()" + classname.getClassName());
        }
    };

    // Screen Measurements
    public static int pixelWidth = 0;   // 螢幕寬度(Pixel)
    public static int pixelHeight = 0;  // 螢幕高度(Pixel)
    /**
     * All screen values stay 0 until getGlobalVariables runs. Density is read from the resources,
     * while width and height come from the default display's metrics.
     */
    public static float density = 0;   // 螢幕的密度
    public static int fragmentTitleTextSize = 0;
    public static int pixelSeperatorLine = 0;

    /**
     * IPv4 is tried first and IPv6 only if that fails; a null argument throws NullPointerException
     * from Pattern.matcher.
     */
    public static boolean isIP(String URI) {
        return isIPv4(URI) || isIPv6(URI);
    }

    private static boolean isIPv4(String URI) {
        // The pattern is compiled again on every call; nothing is cached between calls.
        Pattern r = Pattern.compile(PATTERN);
        Matcher m = r.matcher(URI);
        return m.matches();
    }
    private static boolean isIPv6(String URI) {
        Pattern r = Pattern.compile(PATTERN_IPV6);
        Matcher m = r.matcher(URI);
        return m.matches();
    }
    //----------------------------------------------------------------------------------------------Global IP Checker
    /**isTheSameDomain
     * 判斷遠端裝置和Service所在的裝置是否在同一個網域
     * @param {@link String} remoteIP 遠端連線的IP
     * @return {@link Boolean}
     */
    public static boolean isTheSameDomain(String remoteIP)
    {
        String sIPPrefixLocal;    //經過擷取後的IP前綴
        String sIPPrefixRemote;    //經過擷取後的IP前綴
        boolean result=false;
        String localIP = getLocalIPAddress();

        // Returns false when the remote text is not an IP address, or when either side is loopback.
        // An IPv6 address has no dotted prefix, so it never matches the local IPv4 one.
        // Loopback is the value getLocalIPAddress falls back to when no LAN address is found.
        if (!Global.isIP(remoteIP)||remoteIP.equals("127.0.0.1")||localIP.equals("127.0.0.1"))
            return result;    //如果IP不合法,則傳回false
        // Any exception while cutting the prefixes returns false instead of propagating.
        try {
            if (localIP == null)
                sIPPrefixLocal = localIP.substring(0, "127.0.0.1".lastIndexOf(".") + 1);
            else
                sIPPrefixLocal = localIP
                        .substring(0, localIP.lastIndexOf(".") + 1);
            if (remoteIP == null)
                sIPPrefixRemote = remoteIP.substring(0, "127.0.0.1".lastIndexOf(".") + 1);
            else
                sIPPrefixRemote = remoteIP.substring(0,
                        remoteIP.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return result;
        }
        if (sIPPrefixLocal.equals(sIPPrefixRemote)) {
            // 表示是同一個網域
            result = true;
        } else {
            // 表示不是同一個網域
            result = false;
        }
        return result;
    }
    /**
     * Holds one Constants.LANGUAGE_ value once getLanguese has run; before that it is 0, which is
     * English.
     */
    public static int language;//語系

    public static void getLanguese()
    {
        // Both parts are lowercased and tested with contains rather than equals, so the checks run
        // in the order written and the first match wins. Chinese also needs the country: zh with
        // TW or CN picks traditional or simplified, while zh with any other country, such as HK,
        // falls through to English.
        String stringLanguage = Locale.getDefault().getLanguage().toLowerCase();
        String stringCountry = Locale.getDefault().getCountry().toLowerCase();
        if ((stringLanguage.contains("zh")&&stringCountry.contains("tw")))
            language = Constants.LANGUAGE_TRADITIONAL_CHINESE;
        else if ((stringLanguage.contains("zh")&&stringCountry.contains("cn")))
            language = Constants.LANGUAGE_SIMPLIFIED_CHINESE;
        else if ((stringLanguage.contains("nl")))
            language = Constants.LANGUAGE_DUTCH;
        else if ((stringLanguage.contains("fr")))
            language = Constants.LANGUAGE_FRENCH;
        else if ((stringLanguage.contains("de")))
            language = Constants.LANGUAGE_GERMAN;
        else if ((stringLanguage.contains("it")))
            language = Constants.LANGUAGE_ITALIAN;
        else if ((stringLanguage.contains("ja")))
            language = Constants.LANGUAGE_JAPANESE;
        else if ((stringLanguage.contains("ko")))
            language = Constants.LANGUAGE_KOREA;
        else if ((stringLanguage.contains("pl")))
            language = Constants.LANGUAGE_POLISH;
        else if ((stringLanguage.contains("pt")))
            language = Constants.LANGUAGE_PORTUGUESE;
        else if ((stringLanguage.contains("ru")))
            language = Constants.LANGUAGE_RUSSIA;
        else if ((stringLanguage.contains("es")))
            language = Constants.LANGUAGE_SPANISH;
        else//預設用英文
            language = Constants.LANGUAGE_ENGLISH;
    }

    /*設置螢幕的參數*/
    public static void getGlobalVariables(Activity activity)
    {
        // Must be called with a live Activity before any code reads the screen fields, since they
        // hold 0 until then.
        Display display = activity.getWindowManager().getDefaultDisplay();
		/*取得螢幕的Metric*/
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        /*取得螢幕的Dencity*/
        density  = activity.getResources().getDisplayMetrics().density;

        /*取得螢幕高度*/
        pixelHeight = outMetrics.heightPixels;
        /*取得螢幕寬度*/
        pixelWidth = outMetrics.widthPixels;
        /*取得螢幕的分界線*/
        pixelSeperatorLine = (int) (pixelHeight*Constants.percentageSeperatorLine) ;



    }
    /* Description:
     * 遞迴加大字體直到文字超出限制範圍,再退回一級並傳回該字體大小(PX)
     * */
    public static int setTextToFitTextView(TextView textView , String sInput, int widthLimit, int heightLimit)
    {
        // Grows the font one pixel per recursive call while the text stays more than 4 pixels
        // inside both limits and the size is under heightLimit − 4. The first size that fails is
        // stepped back by one, set, and returned up the chain. Example: starting at 20 with text
        // that first stops fitting at 31 leaves 30 set and returned. If the start size already
        // fails, the result is one below it. Each step adds a stack frame.
        int textSizePX = (int) textView.getTextSize();	//取得目前字體大小
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();	//取得textview 的畫筆

        // getTextBounds measures the string as a single unwrapped line, so any wrapping in the
        // view is not counted.
        textPaint.getTextBounds(sInput, 0, sInput.length(), bounds);	//計算文字的外框

        int width = bounds.width();
        int height = bounds.height();

        if(width<widthLimit-4&&height<heightLimit-4&&textSizePX<heightLimit-4)
        {
            textSizePX++;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizePX);
            // The deeper call's result replaces textSizePX, so the final size passes unchanged
            // back to the first caller.
            textSizePX = setTextToFitTextView(textView,sInput,widthLimit,heightLimit);
        }
        else
        {
            textSizePX--;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizePX);
        }

        return textSizePX;
    }

    public static int setTextToFitTextViewForMultiLines(TextView textView , String sInput, int widthLimit, int heightLimit, int targetLineNumber)
    {
        int stringLength = sInput.length();
        // Aims for a bit more than one line's share of characters: length ÷ (lines × 0.9), rounded
        // up. Example: 50 characters over 2 lines give 50 ÷ 1.8 = 27.8, so 28.
        int averageLength = (int) Math.ceil((double)stringLength/((double)targetLineNumber-(double)targetLineNumber*0.1));
        // Splitting on single spaces means two spaces in a row produce an empty word, which adds
        // just a space to the sample.
        String[] inputStringArray = sInput.split(" ");
        String newString = "";
        String sTemp;
        int i;
        // 取出約一行長度的字串作為計算字體大小的依據
        for(i=0;i<inputStringArray.length;i++)
        {
            //當最小的word都比設定值長時
            if(inputStringArray[i].length()>=averageLength)
            {
                // A single word at least one line long: the sample becomes the first averageLength
                // − 1 characters of the whole input, none for an empty input.
                newString = sInput.substring(0, Math.max(averageLength - 1, 0));
                break;
            }
            else //如果小於平均值
            {
                sTemp = newString;
                // Words are added with a trailing space until the sample reaches averageLength; if
                // the last word took it to 1.2 × averageLength or more, that word is dropped. With
                // averageLength 28, growing from 26 to 31 characters keeps the word (31 < 33.6),
                // but growing from 26 to 40 reverts to the 26-character sample.
                newString = newString + inputStringArray[i] + " ";
                if(newString.length()>=averageLength)
                {
                    if(newString.length()>=averageLength*1.2)
                        newString = sTemp;
                    break;
                }
            }
        }
        // If the loop ends without a break, the sample is every word joined with spaces. The
        // height limit is one line's share, rounded up: 100 pixels over 3 lines gives 34.
        return setTextToFitTextView(textView, newString, widthLimit, (int)Math.ceil((double)heightLimit/(double)targetLineNumber));

    }


    public static int getSmallestTextSize(String[] stringsInput, Activity thisActivity, int widthLimit, int heightLimit)
    {
        // Starts at 1080, so an empty array returns 1080. Each string is sized in a fresh TextView
        // from the activity, so all start from the same default size. The smallest fitted size is
        // returned, so one size fits every string.
        int smallestSize=1080;
        int[] textSizes=new int[stringsInput.length];
        TextView tvInput;
        int i;
        for(i=0;i<stringsInput.length;i++)
        {
            tvInput = new TextView(thisActivity);
            textSizes[i] = setTextToFitTextView(tvInput,stringsInput[i],widthLimit,heightLimit);
        }
        for(i=0; i < stringsInput.length ;i++)
        {
            smallestSize = textSizes[i]<=smallestSize?textSizes[i]:smallestSize;
        }
        return smallestSize;
    }

    /**
     * API 21 and above resolves theme attributes with the activity's theme; older versions use the
     * overload without a theme.
     */
    public static Drawable getDrawable(int drawableID,MainActivity activity)
    {
        Drawable result = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            result= activity.getResources().getDrawable(drawableID,activity.getTheme());
        else
            result= activity.getResources().getDrawable(drawableID);
        return result;
    }

    public static  String getAppVersion(Context context)
    {
        // Returns an empty string when the package lookup throws.
        String versionName="";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        catch (Exception e)
        {

        }
        return versionName;
    }
    public static  String getAppNameWithMajorVersion(Context context)
    {
        // Returns the app_name string resource on every path, including when the package lookup
        // throws.
        String versionNameWithMajorVersion = "";
        getAppVersion(context);
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(context.getPackageName(), 0);
            versionNameWithMajorVersion = context.getResources().getString(R.string.app_name);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            versionNameWithMajorVersion = context.getResources().getString(R.string.app_name);
        }

        catch (Exception e)
        {
            versionNameWithMajorVersion = context.getResources().getString(R.string.app_name);
        }

        return versionNameWithMajorVersion;
    }
    public static String getLocalIPAddress() {
        String result = "127.0.0.1";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getInterfaceAddresses().size() > 2) {
                    intf.getInterfaceAddresses().get(0).getNetworkPrefixLength();
                    intf.getInterfaceAddresses().get(1).getNetworkPrefixLength();

                }
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String tempIP =inetAddress.getHostAddress();
                    //如果出現多IP的情況,選取區網的IP,需為172或是192開頭
                    if (inetAddress instanceof Inet4Address&&!inetAddress.isLoopbackAddress()) {
                        if (tempIP.indexOf("192.")==0 || tempIP.indexOf("172.")==0)//排除出現127.0.0.1
                        {
                            return tempIP;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
            result = "127.0.0.1";
        }
        return result;
    }
    /**
     * Holder for the lookup below; both fields start empty, and which ones get filled depends on
     * the Android version.
     */
    public  static  class TopActivityInfo
    {
        public String packageName = "";
        public String topActivityName = "";
    }

    public static TopActivityInfo getTopActivityInfo(Activity activity)
    {
        // There are three paths by version. Below API 21, the top running task gives the package
        // and class name. API 21 and 22 take the first running process and, only if it is in the
        // foreground, store its process name as the package. API 23 and above read the top
        // activity of this app's first task and set only the class name. Each path calls get(0),
        // so an empty list throws IndexOutOfBoundsException.
        ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo localRunningTaskInfo;
        TopActivityInfo topActivityInfo = new TopActivityInfo();

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> localList = manager.getRunningTasks(1);
            //得到最上層運行的Task裡面的資訊
            localRunningTaskInfo = localList.get(0);
            //透過localRunningTaskInfo物件的topActivity的getPackageName()method得到packageName
            topActivityInfo.packageName = localRunningTaskInfo.topActivity.getPackageName();
            topActivityInfo.topActivityName = localRunningTaskInfo.topActivity.getClassName();

        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
        {


            List<ActivityManager.RunningAppProcessInfo> pis = manager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo topAppProcess = pis.get(0);

            if (topAppProcess != null && topAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                topActivityInfo.packageName = topAppProcess.processName;
                topActivityInfo.topActivityName = "";
            }

        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)//Android Marshmallow以上
        {
            ComponentName cn = manager.getAppTasks().get(0).getTaskInfo().topActivity;
            topActivityInfo.packageName = "";
            topActivityInfo.topActivityName=cn.getClassName();
        }
        return topActivityInfo;
    }
}
