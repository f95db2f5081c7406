package com.brivitra.patientengagement.core.model

import com.google.gson.annotations.SerializedName

/** The organization's video for a key: where it plays. */
class VideoResponse(@SerializedName("VideoUrl") val videoUrl: String?)
