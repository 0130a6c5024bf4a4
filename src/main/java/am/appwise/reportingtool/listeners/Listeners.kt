/*
 * Callback interfaces the reporting tool uses for disabling shakes, dialog show and dismiss, and
 * shake events.
 */
package am.appwise.reportingtool.listeners

interface DisableShakeCallback { fun callback(shouldShakeDisabled: Boolean) }

interface OnDialogShowListener { fun onShow() }

interface OnDialogDismissListener { fun onDismiss() }

interface OnShakeListener { fun onShake(activity: android.support.v7.app.AppCompatActivity?) }
