// Stand-in for the AdmobAdapter library's banner wrapper, which no registry here serves: only its type is used.
package com.clockbyte.admobadapter.bannerads;

public class AdmobBannerAdapterWrapper {
}
