package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * The two-factor step of the login (authentication and enrollment alike): the user has a code sent
 * to one of the allowed destinations, enters it, and the server checks it. The outcome goes back
 * to LoginHelper as ACTION_TWO_FACTOR_COMPLETE: complete for the right code, user-canceled on back,
 * neither (two-factor failed) when the code is wrong or cannot be checked.
 */
class TwoFactorActivity : AppCompatActivity() {
    companion object {
        private const val USER_CONTEXT_KEY = "USER_CONTEXT_KEY"
        private const val INFO_KEY = "INFO_KEY"

        @JvmStatic
        fun getIntent(context: Context, userContext: UserContext, info: IAuthenticationComponentAPI.ITwoFactorInformation): Intent =
            Intent(context, TwoFactorActivity::class.java).putExtra(USER_CONTEXT_KEY, userContext).putExtra(INFO_KEY, info)
    }

    /**
     * Read on first use, from the first button tap onward. The !! throws if the activity was
     * started without the extra that getIntent adds.
     */
    private val userContext by lazy { IntentCompat.getParcelableExtra(intent, USER_CONTEXT_KEY, UserContext::class.java)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_two_factor_activity)
        // Throws if the extra is missing or is not a TwoFactorInformation. Start this activity
        // only through getIntent.
        val info = intent.getSerializableExtraCompat(INFO_KEY, TwoFactorInformation::class.java)!!
        val status = requireViewById<TextView>(R.id.wp_two_factor_status)
        val api = GeneratedLoginWebServiceAPI.getApi()
        // The destination "email" goes to the masked e-mail address, the others (e.g. "sms") to the phone
        info.allowedDestinations.forEach { destination ->
            val contact = if (destination.equals("email", true)) info.maskedEmail else info.maskedPhone
            // One button per allowed destination. With none, only the code field and the verify
            // button remain.
            requireViewById<LinearLayout>(R.id.wp_two_factor_destinations).addView(Button(this).apply {
                text = getString(R.string.wp_two_factor_send_code, contact)
                setOnClickListener {
                    // Sending never finishes the activity. The status line reports the result, and
                    // the user may send the code again.
                    api.sendTwoFactorCode(userContext, destination)
                        .setCompleteListener { status.text = getString(R.string.wp_two_factor_code_sent, contact) }
                        .setErrorListener { status.setText(R.string.wp_two_factor_code_not_sent) }.run()
                }
            })
        }
        requireViewById<Button>(R.id.wp_two_factor_verify).setOnClickListener {
            // The code is sent exactly as typed. Any error, including a wrong code, finishes with
            // no extra, which LoginHelper reads as a failed two-factor step.
            api.validateTwoFactorCode(userContext, requireViewById<EditText>(R.id.wp_two_factor_code).text.toString())
                .setCompleteListener { finishWithResult("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE") }
                .setErrorListener { finishWithResult(null) }.run()
        }
        // Back does not simply close the screen. It reports user-canceled, so the login waiting
        // for the broadcast can go on.
        onBackPressedDispatcher.addCallback(this) { finishWithResult("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED") }
    }

    private fun finishWithResult(extra: String?) {
        // This action must match the one LoginHelper listens for. Otherwise the login never learns
        // the outcome.
        val result = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE")
        // The outcome is the name of a boolean extra set to true. With null, no extra is added,
        // which signals failure.
        extra?.let { result.putExtra(it, true) }
        BroadcastManager.sendBroadcast(this, result)
        finish()
    }
}
