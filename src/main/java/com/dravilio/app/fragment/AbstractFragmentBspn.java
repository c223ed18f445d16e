/*
 * Base fragment that holds the API root address, sends song plays to PlayCounter while that
 * address is non-null, looks up the host activity's media controller, and always reports a non-pro
 * version, so subclasses take their ad paths.
 */
package com.dravilio.app.fragment;

import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravilio.app.utils.PlayCounter;

public abstract class AbstractFragmentBspn extends Fragment {

    protected String domainNameApi = "http://musicapi.example/rest";

    protected abstract FragmentActivity getCurrentActivity();

    protected void inscreaseSongPlay(String songId) {
        if (domainNameApi != null) {
            PlayCounter.playSong(songId, domainNameApi);
        }
    }

    protected MediaControllerCompat getSupportMediaController() {
        return MediaControllerCompat.getMediaController(getActivity());
    }

    protected boolean isProVersion() {
        return false;
    }
}
