package helpers

import android.app.Activity

/**
 * The screen a page is shown on.
 */
class ScreenHelper(val activity: Activity)
