/*
 * Builds the list of layers over the project's video and keeps the views that show it in step.
 * Every change to the list or to colour adjustment goes through refreshProperties, which hands the
 * same snapshot to the timeline, the on-video editor and the track player. Player progress drives
 * what the editor shows, where the timeline scrolls and which tracks play. Panels, dialogs and the
 * editor report back through listeners set in onViewReady and onViewStateRestored. The list and
 * colour adjustment survive recreation through the saved-state bundle.
 */
package com.lordevio.ui.tools

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lordevio.core.items.Filter
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.Frame
import com.lordevio.core.items.PackItem
import com.lordevio.core.items.Sticker
import com.lordevio.ui.App
import com.lordevio.ui.audio.AudioLibraryActivity
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.permission.PermissionType
import com.lordevio.ui.base.permission.requestCancelablePermission
import com.lordevio.ui.common.widget.seek.SeekListener
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.TrackPlayerManager
import com.lordevio.ui.edit.player.property.ColorAdjustProperty
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.edit.player.property.MoveProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.tools.editor.BottomDeleteButton
import com.lordevio.ui.tools.editor.DialogEditText
import com.lordevio.ui.tools.editor.EditorItemClickListener
import com.lordevio.ui.tools.editor.EditorView
import com.lordevio.ui.tools.editor.widget.TextView
import com.lordevio.ui.tools.record.BottomRecordView
import com.lordevio.ui.tools.record.RecordPanelListener
import com.lordevio.ui.tools.widget.ToolsPanelView
import com.lordevio.ui.tools.widget.ToolsSeekView
import com.lordevio.ui.tools.widget.audio.BottomAudioEditView
import com.lordevio.ui.tools.widget.bottom.BottomItemsView
import com.lordevio.ui.tools.widget.bottom.BottomStoreView
import photo.and.video.collage.R

/**
 * The editor's tools screen: filters, colour adjustment, frames, texts, stickers, a recorded voice
 * and music tracks laid over the project's video on a shared timeline. Done hands the chosen
 * properties to the router as ToolsProcessingData.
 */
@LayoutRes(layout = R.layout.v2_fragment_tools)
class ToolsFragment : MainBaseFragment(), DialogEditText.TextEditorListener, RecordPanelListener,
    PropertyListener, ProgressUpdater.ProgressListener {

    /**
     * These are the added layers in the order they were added, saved under KEY_PROPERTIES and
     * restored in onViewReady.
     */
    private val properties = arrayListOf<Property<*>>()
    /**
     * Null means colour adjustment is off. When set, it comes first on the timeline but is never
     * given to the editor or to the tracks.
     */
    private var colorAdjust: ColorAdjustProperty? = null
    /**
     * This is set only when the project resolves a source. While it is null, the panel listener is
     * not attached and addTrack does nothing.
     */
    private var source: SourceComposite? = null

    /** The music and voice tracks, played along with the video in the preview. */
    var tracks: TrackPlayerManager? = null
        private set

    /**
     * Each access looks the view up again through requireView, so these work only while the
     * fragment has a view.
     */
    private val player get() = requireView().findViewById<SurfacePlayerView>(R.id.toolsPlayer)
    private val editor get() = requireView().findViewById<EditorView>(R.id.toolsEditor)
    private val seek get() = requireView().findViewById<ToolsSeekView>(R.id.toolsSeek)
    private val panel get() = requireView().findViewById<ToolsPanelView>(R.id.toolsPanel)
    private val items get() = requireView().findViewById<BottomItemsView>(R.id.toolsItems)
    private val store get() = requireView().findViewById<BottomStoreView>(R.id.toolsStore)
    private val audioEdit get() = requireView().findViewById<BottomAudioEditView>(R.id.toolsAudioEdit)
    private val record get() = requireView().findViewById<BottomRecordView>(R.id.toolsRecord)

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Without a project source the method returns before anything is wired, and the screen
        // stays inert.
        val source = project?.resolveSource() ?: return
        this.source = source
        tracks = TrackPlayerManager(requireContext())
        savedInstanceState?.getParcelableArrayList<Property<*>>(KEY_PROPERTIES)?.let { properties.addAll(it) }
        colorAdjust = savedInstanceState?.getParcelable(KEY_COLOR_ADJUST)

        player.setSource(source)
        seek.setSourceComposite(source)
        source.segments.firstOrNull()?.let { items.setFrameSegment(it) }
        seek.toolsAdapter?.listener = this
        // A seek moves the player and reapplies the track volumes at the new fraction. Starting a
        // seek pauses playback.
        seek.seekListener = object : SeekListener {
            override fun onSeek(position: Long) {
                player.player.seekTo(position)
                tracks?.applyVolumeEnvelope(player.player.fraction)
            }

            override fun onSeekStarted() {
                player.pausePlayback()
            }

            override fun onSeekEnded() = Unit
        }
        // This listener is removed in onDestroyView.
        player.player.progressUpdater.addListener(this)

        setupEditor()
        setupPanels()
        // A text dialog the FragmentManager re-created (e.g. on rotation) gets the store callback again.
        (childFragmentManager.findFragmentByTag(DialogEditText::class.java.name) as? DialogEditText)?.callbackStore = openFontStore
        requireView().findViewById<View>(R.id.toolsBack).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<View>(R.id.toolsNext).setOnClickListener { performAction { submit() } }
        // This pushes any restored layers to all views at once.
        refreshProperties()
    }

    /**
     * The tool panel reports its restored selection again; the listener is set only after that, so
     * a configuration change neither toggles colour adjustment nor reopens the last tool.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (source != null) panel.selectedListener = { onToolSelected(it) }
    }

    private fun setupEditor() {
        editor.deleteButton = requireView().findViewById<BottomDeleteButton>(R.id.toolsDelete)
        editor.deleteBackground = requireView().findViewById(R.id.toolsDeleteBackground)
        editor.onRemoveListener = { property ->
            properties.removeAll { it.id == property.id }
            refreshProperties()
        }
        editor.onChangeListener = { refreshProperties() }
        editor.onItemClickListener = object : EditorItemClickListener {
            override fun onItemClick(view: View) {
                (view as? TextView)?.property?.let { editText(it) }
            }
        }
    }

    private fun setupPanels() {
        // Picking a filter previews it live. Done clears the preview and then adds a layer only
        // for an available filter, frame or sticker. A locked item opens the store instead, and no
        // item adds nothing.
        items.selectListener = { item -> if (item is Filter) player.setFilter(item.builder()) }
        items.doneListener = { item ->
            player.setFilter(null)
            when {
                item == null -> Unit
                !item.isAvailable() -> showStore(item)
                item is Filter -> addProperty(FilterProperty(item))
                item is Frame -> addProperty(FrameProperty(item))
                item is Sticker -> addProperty(StickerProperty(item))
            }
            items.hide()
        }
        items.closeListener = { player.setFilter(null) }
        store.purchaseClickListener = { sku -> purchaseSku(sku) }
        // The new bounds are written into the track object itself, so the list already holds them
        // before the refresh.
        audioEdit.trackEditingListener = { track, start, end, fadeIn, fadeOut ->
            track.start = start
            track.end = end
            track.fadeIn = fadeIn
            track.fadeOut = fadeOut
            refreshProperties()
        }
        record.recordPanelListener = this
    }

    private fun onToolSelected(id: Int) {
        when (id) {
            R.id.filters -> items.apply { showItems(Filter.values().toList()); show() }
            R.id.frames -> items.apply { showItems(Frame.values().toList()); show() }
            R.id.stickers -> items.apply { showItems(Sticker.values().toList()); show() }
            R.id.colorAdjustment -> {
                // The first tap creates a default adjustment and the next removes it, so earlier
                // settings are not kept.
                colorAdjust = if (colorAdjust == null) ColorAdjustProperty() else null
                refreshProperties()
            }
            // A new text starts empty and joins the list only through onTextEdited with non-blank
            // text.
            R.id.text -> editText(TextProperty(""))
            // The recorder opens only after the microphone permission is granted.
            R.id.record -> requestCancelablePermission(PermissionType.Microphone) {
                record.attachPlayer(requireContext(), player)
                record.show()
            }
            R.id.music -> router?.openLibrary()
        }
    }

    /** Shows the store bar for a locked item's pack; the item is not applied. */
    private fun showStore(item: PackItem) {
        val pack = item.pack
        store.setTitle(item.title)
        store.setBackgroundShape(item)
        if (pack is FilterPack) store.bindPack(pack, true)
        // An item without a pack opens nothing.
        store.storeClickListener = { pack?.let { router?.openPack(it, Tracker.PackSource.MULTISCREEN_MINI_STORE.toBundle()) } }
        store.show()
    }

    /** A locked font in the text dialog opens its pack in the store. */
    private val openFontStore: (FontPack) -> Unit = { pack -> router?.openPack(pack, Tracker.PackSource.MULTISCREEN.toBundle()) }

    private fun editText(property: TextProperty) {
        DialogEditText.newInstance(property, openFontStore)
            .show(childFragmentManager, DialogEditText::class.java.name)
    }

    private fun addProperty(property: Property<*>) {
        // The layer starts at the playhead: at fraction 0.4, a layer whose start is 0 gets 0.4. At
        // fraction 1, or with a start already set, it is left alone. Tracks are skipped because
        // addTrack has already placed them.
        val start = player.player.fraction.coerceIn(0f, 1f)
        if (property !is TrackProperty && property.start == 0f && start < 1f) property.start = start
        properties.add(property)
        refreshProperties()
    }

    private fun refreshProperties() {
        // A snapshot is handed out, so later edits of the list do not reach the views until the
        // next refresh.
        val list = properties.toList()
        seek.properties = listOfNotNull<Property<*>>(colorAdjust) + list
        editor.setProperties(list.filterIsInstance<MoveProperty<*>>())
        editor.updateVisibility(player.player.fraction)
        tracks?.syncTracks(list.filterIsInstance<TrackProperty>())
        tracks?.applyVolumeEnvelope(player.player.fraction)
    }

    private fun submit() {
        // Previews are refreshed before the data is built. locked is true when any layer keyed to
        // a pack item that is not available is in the list.
        editor.refreshPreviews(player)
        val locked = properties.any { (it.key as? PackItem)?.isAvailable() == false }
        // The asked size is the shown video's (the player keeps its aspect inside the screen's area).
        val shown = player.findViewById<View>(R.id.wrapper)
        val data = ToolsProcessingData(colorAdjust, properties.toList(), App.settings().showWatermark(),
            locked, shown.width, shown.height)
        router?.onFragmentResult(this, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == AudioLibraryActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && uri != null) {
            // Music from the library starts at the playhead.
            addTrack(uri, player.player.fraction)
        }
    }

    private fun addTrack(uri: Uri, start: Float, lengthMs: Long = 0L) {
        // Track bounds are fractions of the total duration. With 20 000 ms, a start of 0.25 and a
        // length of 4000 ms, the end becomes at most 0.25 + 0.2 = 0.45.
        val duration = source?.totalDurationMs ?: return
        val track = TrackProperty.create(requireContext(), uri, duration, start.coerceIn(0f, 1f))
        // A recording cut short keeps only its part before the cut.
        if (lengthMs > 0) track.end = minOf(track.end, track.start + lengthMs.toFloat() / duration)
        addProperty(track)
    }

    override fun onTextEdited(textProperty: TextProperty) {
        // Blank text removes the layer, and a new blank text adds nothing. A known id replaces the
        // layer in place. Any other text is added at the playhead.
        val known = properties.any { it.id == textProperty.id }
        if (textProperty.text.isBlank()) {
            properties.removeAll { it.id == textProperty.id }
            refreshProperties()
        } else if (known) {
            // A dialog restored from saved state edits a copy: the copy takes the original's place.
            properties[properties.indexOfFirst { it.id == textProperty.id }] = textProperty
            refreshProperties()
        } else {
            addProperty(textProperty)
        }
    }

    override fun onRecordingDone(uri: Uri, startFraction: Float, lengthMs: Long) {
        // A recording with no length is dropped, and an error toast is shown.
        if (lengthMs > 0) addTrack(uri, startFraction, lengthMs)
        else Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
    }

    override fun onPlaybackInterrupted() {
        player.pausePlayback()
    }

    override fun onPlaybackEnded() = Unit

    override fun onProgress(progress: Float) {
        // This runs on every progress tick from the player.
        editor.updateVisibility(progress)
        seek.followProgress(progress)
        tracks?.applyTrackSelection(progress, player.player)
    }

    /**
     * The tapped layer is selected on the timeline. A track opens the audio editor, a text reopens
     * the dialog, and other layers are only selected.
     */
    override fun onPropertyTapped(property: Property<*>) {
        seek.toolsAdapter?.setSelectedProperty(property)
        when (property) {
            is TrackProperty -> audioEdit.bindTrack(requireContext(), property, player)
            is TextProperty -> editText(property)
        }
    }

    override fun onPropertyLongPressed(property: Property<*>) {
        seek.toolsAdapter?.setSelectedProperty(property)
    }

    override fun onPropertyDragStarted(property: Property<*>) {
        // Playback pauses while a layer is dragged. Drag steps only update what the editor shows,
        // and the full refresh, including track sync, waits for the drag's end.
        player.pausePlayback()
    }

    override fun onPropertyDragged(property: Property<*>) {
        editor.updateVisibility(player.player.fraction)
    }

    override fun onPropertyDragEnded(property: Property<*>) {
        refreshProperties()
    }

    override fun onPropertyChanged(property: Property<*>) {
        editor.updateVisibility(player.player.fraction)
    }

    override fun onBackPressed(): Boolean {
        // Back closes the first open panel in the order items, store, audio editor, recorder.
        // False leaves the press to the caller.
        val open = listOf(items, store, audioEdit, record).firstOrNull { it.isOpened } ?: return false
        open.cancel()
        return true
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putParcelableArrayList(KEY_PROPERTIES, ArrayList(properties))
        // Colour adjustment is saved only when set, so a restore reads null otherwise.
        colorAdjust?.let { outState.putParcelable(KEY_COLOR_ADJUST, it) }
    }

    override fun onPause() {
        super.onPause()
        player.pausePlayback()
        // Both the video and the tracks pause, since the tracks play on their own players.
        tracks?.pauseAll()
    }

    override fun onDestroyView() {
        // The listener is removed and the tracks are stopped before the view goes away.
        player.player.progressUpdater.removeListener(this)
        tracks?.stopAll()
        super.onDestroyView()
    }

    private companion object {
        const val KEY_PROPERTIES = "tools_properties"
        const val KEY_COLOR_ADJUST = "tools_color_adjust"
    }
}
