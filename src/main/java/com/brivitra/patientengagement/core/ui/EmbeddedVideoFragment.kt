/*
 * A dialog fragment that plays one video. newInstance stores the URL in the arguments bundle, so
 * it survives fragment recreation. onCreateView builds a VideoView from that URL and starts
 * playback at once.
 */
package com.brivitra.patientengagement.core.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.DialogFragment

/** A dialog playing the video at its URL. */
class EmbeddedVideoFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoView(requireContext()).apply {
            setVideoURI(Uri.parse(requireArguments().getString(ARG_URL)))
            start()
        }

    companion object {
        private const val ARG_URL = "EmbeddedVideoFragment.ARG_URL"

        @JvmStatic
        fun newInstance(url: String): DialogFragment = EmbeddedVideoFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
    }
}
