package com.lordevio.ui.common.widget.toolbar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.hideKeyboard
import app.util.showKeyboard
import photo.and.video.collage.R

/**
 * The screens' toolbar: a back button (R.id.back) and a title on the left, and the actions the
 * layout puts inside it. The search field is only made when a screen first asks for it.
 */
class LazyToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    interface SearchListener {
        fun onSearch()
    }

    private var searchListener: SearchListener? = null

    private val backButton = CircleActionButton(context).apply {
        id = R.id.back
        setImageResource(R.drawable.ic_tools_back)
        setBackgroundResource(R.drawable.toolbar_circle_button)
        setOnClickListener { findActivity(context)?.onBackPressed() }
    }

    // Null while Toolbar's own constructor runs, which may already set a title.
    private var titleView: TextView? = null

    /** Typing a query and pressing search reports [SearchListener.onSearch]. */
    val searchEdit: EditText by lazy {
        EditText(context).apply {
            visibility = View.GONE
            setSingleLine()
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchListener?.onSearch()
                    true
                } else false
            }
        }.also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.START)) }
    }

    init {
        setContentInsetsRelative(0, 0)
        addView(backButton, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.START or Gravity.CENTER_VERTICAL))
        titleView = TextView(context).apply {
            setTextAppearance(context, androidx.appcompat.R.style.TextAppearance_AppCompat_Title)
        }
        addView(titleView, 1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.START or Gravity.CENTER_VERTICAL))
    }

    override fun setTitle(title: CharSequence?) {
        titleView?.text = title
    }

    override fun getTitle(): CharSequence? = titleView?.text

    fun setSearchListener(listener: SearchListener?) {
        searchListener = listener
    }

    /** Swaps the title and actions for the search field and opens the keyboard. */
    fun openSearch() {
        setSearchShown(true)
        searchEdit.showKeyboard()
    }

    fun collapseSearch() {
        searchEdit.hideKeyboard()
        searchEdit.clearFocus()
        setSearchShown(false)
    }

    /**
     * Back goes to the activity's back handling, and the toolbar is lifted while the list is
     * scrolled away from its top.
     */
    fun attach(activity: Activity, recyclerView: RecyclerView) {
        backButton.setOnClickListener { activity.onBackPressed() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lifted = recyclerView.canScrollVertically(-1)
                ViewCompat.setElevation(this@LazyToolbar, if (lifted) resources.displayMetrics.density * 4 else 0f)
            }
        })
    }

    private fun setSearchShown(shown: Boolean) {
        val others = if (shown) View.GONE else View.VISIBLE
        titleView?.visibility = others
        findViewById<View>(R.id.actions)?.visibility = others
        searchEdit.visibility = if (shown) View.VISIBLE else View.GONE
        if (shown) searchEdit.requestFocus()
    }

    private fun findActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
