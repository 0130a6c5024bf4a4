/*
 * Test activity that sets the token and user data before starting the reporting tool.
 */
package am.appwise.reportingtool

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class HostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate.
        setTheme(R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
        ReportingTool.accessToken = "token"
        ReportingTool.userData = "user 42"
        ReportingTool.initTool(this, true)
    }
}
