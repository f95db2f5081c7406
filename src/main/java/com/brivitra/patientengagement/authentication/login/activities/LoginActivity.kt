package com.brivitra.patientengagement.authentication.login.activities

import android.os.Bundle
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment

/**
 * Hosts the login screen (LoginFragment) of the organization chosen on the organization selection
 * screen.
 */
class LoginActivity : PreloginActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After a recreation, the restored LoginFragment is kept instead
        // of being replaced by a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, LoginFragment()).commit()
        }
    }
}
