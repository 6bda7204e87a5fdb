// Stand-in for an outside type, known only under this obfuscated name, that
// PicksInterstitialActivity only holds a reference to.
package com.evernote.android.job.a.a.c_2;

public class a_2 {
}
