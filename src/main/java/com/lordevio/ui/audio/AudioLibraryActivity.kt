/*
 * open() starts this screen for a result under REQUEST_CODE. The pages call audioPlayer() and
 * playerStates() to share one lazily built player. selectAudio() stops playback, sets RESULT_OK
 * with the Uri and finishes. The player is paused in onPause, then stopped, released and dropped
 * in onDestroy.
 */
package com.lordevio.ui.audio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.edit.player.SourceHolder
import io.reactivex.Observable
import photo.and.video.collage.R

/**
 * The music library screen. Hosts AudioPagerFragment, owns the one preview player its pages share,
 * and returns the picked audio file to the caller as the result data Uri.
 */
class AudioLibraryActivity : BaseActivity() {

    private var player: AudioSourceProvider? = null

    /**
     * Builds the player on first use and caches it. After onDestroy sets it to null, a later call
     * would build a new one.
     */
    fun audioPlayer(): AudioSourceProvider =
            player ?: AudioSourceProvider(this).also { player = it }

    fun playerStates(): Observable<SourceHolder<String>> = audioPlayer().observeState()

    fun selectAudio(uri: Uri) {
        player?.stop()
        setResult(Activity.RESULT_OK, Intent().setData(uri))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_library)
        // Adds the pager only on first creation. After recreation the fragment manager restores
        // the existing pager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.audioContainer, AudioPagerFragment())
                    .commit()
        }
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onDestroy() {
        player?.stop()
        player?.player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        const val REQUEST_CODE = 0x0A0D

        fun open(activity: AppCompatActivity) {
            activity.startActivityForResult(Intent(activity, AudioLibraryActivity::class.java), REQUEST_CODE)
        }
    }
}
