/*
 * A full-screen dialog for editing a text item. It starts from the TextProperty in its arguments
 * and lets the user change the text and the input view's Style (font, colour, alignment, fill). On
 * dismissal it writes the text and style back into that property and hands it to a
 * TextEditorListener. That listener comes from the activity in onAttach and is replaced in
 * onViewCreated by the parent fragment when the parent implements the interface.
 */
package com.lordevio.ui.tools.editor

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.hideKeyboard
import app.util.showKeyboard
import com.lordevio.core.items.Font
import com.lordevio.core.items.FontPack
import com.lordevio.ui.App
import com.lordevio.ui.base.util.dimen
import com.lordevio.ui.common.widget.decoration.FontPackHeaderDecoration
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.tools.editor.widget.ColorsView
import com.lordevio.ui.tools.editor.widget.EditTextView
import com.lordevio.ui.tools.editor.widget.FontAdapter
import com.lordevio.ui.tools.editor.widget.text.Style
import kotlinx.android.synthetic.main.v2_fragment_edit_dialog_text.*
import photo.and.video.collage.R

/**
 * It receives the pack of a font the user picked but cannot use yet; the no-argument constructor
 * leaves it as a no-op.
 */
class DialogEditText(
  var callbackStore: (FontPack) -> Unit
) : DialogFragment() {

  /**
   * Used by the FragmentManager when it re-creates the dialog (rotation, process restore); the
   * host then sets callbackStore again.
   */
  constructor() : this({})

  private var textListener: TextEditorListener? = null

  /**
   * The model is read again from the arguments on each access, so it needs the arguments that
   * newInstance sets.
   */
  private val textModel: TextProperty
    get() = arguments?.getParcelable<TextProperty>("text_model") as TextProperty

  companion object {

    fun newInstance(textProperty: TextProperty, callbackStore: (FontPack) -> Unit): DialogEditText {
      val dialog = DialogEditText(callbackStore)
      dialog.arguments = Bundle().apply {
        putParcelable("text_model", textProperty)
      }
      return dialog
    }
  }

  private fun setupFontList() {
    fonts.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    val decoration = FontPackHeaderDecoration(Font.values().toList(), App.getAppContext().dimen(R.dimen.big))
    fonts.addItemDecoration(decoration)
    fonts.adapter = FontAdapter { font ->
      if (font.isAvailable().not() && font.pack != null) {
        input.hideKeyboard()
        callbackStore(font.pack!!)
      } else {
        input.apply {
          style = style.copy(font = font.font)
        }
      }
    }
  }

  private fun findTextListener() {
    val fragment = parentFragment
    if (fragment is TextEditorListener) {
      textListener = fragment
    }
  }

  /**
   * Saving the live style and text lets onViewCreated restore the user's edits after re-creation,
   * instead of falling back to the values in the arguments.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    input.apply {
      outState.putParcelable("style", style)
      outState.putString("text", text?.toString() ?: "")
    }
  }

  override fun onResume() {
    super.onResume()
    dialog?.apply {
      window?.apply {
        // This stretches the dialog window to full screen with a transparent background, so only
        // the fragment's own layout shows.
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    findTextListener()
    val property = textModel
    input.apply {
      style = savedInstanceState?.getParcelable<Style>("style") ?: property.style
      setText(savedInstanceState?.getString("text") ?: property.text)
      onBackListener = { input.hideKeyboard(); dismiss() }
      done.setOnClickListener {
        this.hideKeyboard()
        dismiss()
      }
      showKeyboard()
    }
    setupFontList()
    colors.apply {
      selectColor(input.style.color)
      listener = { value -> input.apply { style = style.copy(color = value) } }
    }
    // Alignment cycles from start to center to end and back to start. Any other alignment value is
    // left unchanged, although the icons are still refreshed.
    alignment.setOnClickListener {
      when (input.style.alignment) {
        View.TEXT_ALIGNMENT_TEXT_START -> {
          input.apply { style = style.copy(alignment = View.TEXT_ALIGNMENT_CENTER) }
        }
        View.TEXT_ALIGNMENT_TEXT_END -> {
          input.apply { style = style.copy(alignment = View.TEXT_ALIGNMENT_TEXT_START) }
        }
        View.TEXT_ALIGNMENT_CENTER -> {
          input.apply { style = style.copy(alignment = View.TEXT_ALIGNMENT_TEXT_END) }
        }
      }
      refreshIcons()
    }
    fill.setOnClickListener {
      if (input.style.isFill) {
        input.apply { style = style.copy(isFill = false) }
      } else {
        input.apply { style = style.copy(isFill = true) }
      }
      refreshIcons()
    }
    refreshIcons()
  }

  /**
   * This keeps the alignment and fill button icons in step with the current style. An alignment
   * outside the three handled values keeps whatever icon was shown before.
   */
  private fun refreshIcons() {
    when (input.style.alignment) {
      View.TEXT_ALIGNMENT_TEXT_START -> alignment.setImageResource(R.drawable.ic_edit_text_alignment_left)
      View.TEXT_ALIGNMENT_TEXT_END -> alignment.setImageResource(R.drawable.ic_edit_text_alignment_right)
      View.TEXT_ALIGNMENT_CENTER -> alignment.setImageResource(R.drawable.ic_edit_text_alignment_center)
    }
    if (input.style.isFill) {
      fill.setImageResource(R.drawable.ic_edit_text_fill_filled)
    } else {
      fill.setImageResource(R.drawable.ic_edit_text_fill_none)
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (activity is TextEditorListener) {
      this.textListener = activity as TextEditorListener
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    input.hideKeyboard()
    // The final text and style are written into the property taken from the arguments, and it is
    // reported only when a listener was found. With no listener, the edits are not passed on.
    input?.let { inputView ->
      textListener?.let { listener ->
        val property = this.textModel
        property.text = inputView.text.toString()
        property.style = inputView.style
        listener.onTextEdited(property)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.v2_fragment_edit_dialog_text, container, false)

  interface TextEditorListener {
    fun onTextEdited(textProperty: TextProperty)
  }
}
