/*
 * Integer codes that callers compare against to tell message kinds apart; each constant holds a
 * distinct value.
 */
package cn.com.lorvavex.rxbus;

public class RxBusContants {
    public static final int rx1005 = 1005;//我的积分分数
    public static final int rx1006 = 1006;//修改积分
    public static final int rx1007 = 1007;//返回修改积分
    public static final int rx1008 = 1008;//分享返回积分
    public static final int rx11118 = 11118;//分享获取积分
    public static final int rxInstallApk = 11119;
}
