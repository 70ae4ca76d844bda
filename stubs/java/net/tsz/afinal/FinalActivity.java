/* Stand-in for afinal's FinalActivity (the library is not served): the plain Activity base the image viewer extends. */
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
