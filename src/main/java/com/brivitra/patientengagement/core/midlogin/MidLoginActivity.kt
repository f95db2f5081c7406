package com.brivitra.patientengagement.core.midlogin

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens LoginHelper opens between a successful authentication and the end of login.
 */
open class MidLoginActivity : AppCompatActivity()
