/*
 * Builds a modal AlertDialog that shows a list of privacy items through a RecyclerView, and picks
 * its texts and visible widgets by an integer dialog type. Construction hands the type and item
 * list to a presenter and lets it initialize. It then inflates and looks up the views, connects an
 * adapter that shares the same presenter, and attaches the button listeners. Callers must use
 * showCustom rather than plain show, because only showCustom installs the inflated view as window
 * content, sizes the window and, for type 4, raises the keyboard. Both buttons report to an
 * optional listener and then dismiss the dialog.
 */
package com.pelsavio.socialprivacyscanner.view

import com.pelsavio.tmmspersonal.R

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.guide.listener.DebouncedClickListener
import app.util.AppUtils
import com.pelsavio.socialprivacyscanner.adapter.PrivacyDialogAdapter
import com.pelsavio.socialprivacyscanner.model.PrivacyItemData
import com.pelsavio.socialprivacyscanner.presenter.CustomAlertDialogPresenter

class CustomAlertDialog(private val mActivity: FragmentActivity,dialogType: Int, privacyItemData: List<PrivacyItemData>): AlertDialog(mActivity) {

    private lateinit var mRecycler : RecyclerView
    private lateinit var mTvHeader : TextView
    private lateinit var mTvTitle : TextView
    private lateinit var mTvDesc : TextView
    private lateinit var mEtPassword: EditText
    private lateinit var mImgLight : ImageView
    private lateinit var mTwitterHint : TextView
    private lateinit var mBtnCancel : Button
    private lateinit var mBtnOk : Button
    private lateinit var mDividerView : View

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: PrivacyDialogAdapter

    /**
     * Created by its property initializer, which appears before the init block, so the presenter
     * already exists when init assigns the type and item data.
     */
    private val presenter: CustomAlertDialogPresenter = CustomAlertDialogPresenter()

    /**
     * Stays null until setOnDialogClickListener is called; in that case the buttons still dismiss
     * the dialog but notify no one.
     */
    private var mOnDialogClickListener: OnDialogClickListener? = null
    private lateinit var mContentView: View

    private lateinit var mInputMethodManager: InputMethodManager

    /**
     * Only afterTextChanged acts: it copies the whole field text into the presenter on every edit,
     * so getEditTextContent reads the presenter rather than the EditText. It is declared above
     * init, so it is already set when initListener registers it.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            presenter.editTextContent = editable.toString()
        }
    }

    /**
     * The presenter fields are filled before presenter.initData. initView must run before initData
     * and initListener, because both touch lateinit views that would otherwise throw
     * UninitializedPropertyAccessException.
     */
    init {
        presenter.dialogType = dialogType
        presenter.privacyItemData = privacyItemData
        presenter.initData()

        initView()
        initData()
        initListener()
    }

    /**
     * hide keyboard
     */
    private fun hideSoftInputFromWindow() {
        // Uses the decor view's window token; if the window is null, nothing is hidden.
        try {
            window?.let {
                val binder = it.decorView.windowToken
                mInputMethodManager.hideSoftInputFromWindow(binder,0)
            }
        } catch (e: Exception) {

        }
    }

    private fun initData() {
        // The adapter receives this same presenter instance, so it sees the item data set in init.
        mAdapter = PrivacyDialogAdapter(mActivity,presenter)
        mLayoutManager = LinearLayoutManager(mActivity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecycler.layoutManager = mLayoutManager
        mRecycler.adapter = mAdapter
    }

    private fun initListener() {
        // The listener callback runs before dismiss, so the dialog is still showing when onConfirm
        // or onCancel executes.
        mBtnOk.setOnClickListener(DebouncedClickListener(View.OnClickListener {
            mOnDialogClickListener?.onConfirm()
            dismiss()
        }))
        mBtnCancel.setOnClickListener(DebouncedClickListener(View.OnClickListener {
            mOnDialogClickListener?.onCancel()
            dismiss()
        }))
        // The watcher is registered only for type 4, matching dismiss, which removes it under the
        // same condition.
        if(presenter.dialogType == 4) {
            mEtPassword.addTextChangedListener(textWatcher)
        }
    }

    private fun initView() {
        // Inflated without a parent, so the view is not shown until showCustom calls
        // setContentView.
        mContentView = LayoutInflater.from(mActivity).inflate(2131558582, null, false)

        mRecycler = mContentView.findViewById(R.id.recycler_privacy)
        mTvHeader = mContentView.findViewById(R.id.tv_head_title)
        mTvTitle = mContentView.findViewById(R.id.tv_title)
        mTvDesc = mContentView.findViewById(R.id.tv_desc)
        mEtPassword = mContentView.findViewById(R.id.edit_twitter_password)
        mImgLight = mContentView.findViewById(R.id.img_light)
        mTwitterHint = mContentView.findViewById(R.id.tv_twitter_password_hint)
        mBtnCancel = mContentView.findViewById(R.id.btn_cancel)
        mBtnOk = mContentView.findViewById(R.id.btn_ok)
        mDividerView = mContentView.findViewById(R.id.view_divider)

        // Runs only after every view above has been looked up, since each branch writes to them.
        setupView(presenter.dialogType)

        // Assigned last; the keyboard helpers that use it are called only later, from showCustom
        // and dismiss.
        mInputMethodManager= mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private fun setupView(dialogType: Int) {
        // A type outside 0 to 4 matches no branch and leaves the inflated layout as it is. Types 1
        // and 3 differ only in header text and color, and they are the only types that hide the
        // cancel button. Type 4 hides the list and divider and shows the password field, its hint
        // and the image.
        when (dialogType) {
            2 -> {
                mTvHeader.text = mActivity.getString(R.string.Lable_setting_for_privacy)
                mTvHeader.setTextColor(mActivity.resources.getColor(R.color.warning_text_color))
                mTvTitle.text = mActivity.getString(R.string.Lable_to_improve_dialog_title)
                mEtPassword.visibility = View.GONE
                mImgLight.visibility = View.GONE
                mTwitterHint.visibility = View.GONE
            }
            1 -> {
                mTvHeader.text = mActivity.getString(R.string.Desc_to_improve)
                mTvHeader.setTextColor(mActivity.resources.getColor(R.color.exception_item_bg))
                mTvDesc.text = presenter.getImproveOneTitle()
                mTvTitle.text = mActivity.getString(R.string.Lable_update_privacy_settings)
                mBtnCancel.visibility = View.GONE
                mEtPassword.visibility = View.GONE
                mImgLight.visibility = View.GONE
                mTwitterHint.visibility = View.GONE
                mBtnOk.text= mActivity.getString(R.string.btn_ok)
            }
            3 -> {
                mTvHeader.text = mActivity.getString(R.string.Lable_setting_for_privacy)
                mTvHeader.setTextColor(mActivity.resources.getColor(R.color.warning_text_color))
                mTvDesc.text = presenter.getImproveOneTitle()
                mTvTitle.text = mActivity.getString(R.string.Lable_update_privacy_settings)
                mBtnCancel.visibility = View.GONE
                mEtPassword.visibility = View.GONE
                mImgLight.visibility = View.GONE
                mTwitterHint.visibility = View.GONE
                mBtnOk.text= mActivity.getString(R.string.btn_ok)
            }
            4 -> {
                mDividerView.visibility = View.GONE
                mTvHeader.text = mActivity.getString(R.string.Lable_setting_for_privacy)
                mTvHeader.setTextColor(mActivity.resources.getColor(R.color.warning_text_color))
                mTvTitle.text = mActivity.getString(R.string.Desc_twitter_password_tip_2)
                mTvDesc.text = mActivity.getString(R.string.Desc_twitter_password_tip_3)
                mRecycler.visibility = View.GONE
                mEtPassword.visibility = View.VISIBLE
                mImgLight.visibility = View.VISIBLE
                mTwitterHint.visibility = View.VISIBLE
                mBtnOk.text = mActivity.getString(R.string.btn_ok)
            }
            0 -> {
                mTvHeader.text = mActivity.getString(R.string.Desc_to_improve)
                mTvHeader.setTextColor(mActivity.resources.getColor(R.color.exception_item_bg))
                mTvTitle.text = mActivity.getString(R.string.Lable_to_improve_dialog_title)
                mTvDesc.text = mActivity.getString(R.string.Lable_to_improve_dialog_desc)
                mEtPassword.visibility = View.GONE
                mImgLight.visibility = View.GONE
                mTwitterHint.visibility = View.GONE
            }
        }
    }


    private fun showSoftInputFromWindow() {
        // The field is made focusable before the keyboard is requested for it.
        mEtPassword.isFocusable = true
        mEtPassword.isFocusableInTouchMode = true
        try {
            mInputMethodManager.showSoftInput(mEtPassword,0)
        } catch (e: Exception) {

        }
    }

    /**
     * Every dismissal, from a button or otherwise, passes through here. Removing the watcher stops
     * later text changes from reaching the presenter.
     */
    override fun dismiss() {
        if (presenter.dialogType == 4) {
            mEtPassword.removeTextChangedListener(textWatcher)
            hideSoftInputFromWindow()
        }
        super.dismiss()
    }

    /**
     * Returns an empty string while the presenter holds null, for example before any edit or for a
     * type other than 4.
     */
    fun getEditTextContent(): String = presenter.editTextContent.orEmpty()



    fun setOnDialogClickListener(onDialogClickListener: OnDialogClickListener) {
        mOnDialogClickListener = onDialogClickListener
    }

    /**
     * show runs first so the window exists before its attributes change. The width is 90% of the
     * screen, truncated by toInt; for example, 1080 px gives 972 px.
     */
    fun showCustom() {
        show()
        val params = window?.attributes
        params?.width = (AppUtils.getScreenWidth(mActivity) * 0.9).toInt()
        params?.apply {
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params
        // Touching outside does not close the dialog, but the back key can still dismiss it
        // without calling either listener method.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawableResource(2131100072)
        window?.setContentView(mContentView)

        //show keyboard
        if (presenter.dialogType == 4) {
            // This flag changes how the window relates to the input method. Clearing it lets the
            // keyboard attach to the password field, and ADJUST_RESIZE resizes the window to make
            // room for the keyboard.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            showSoftInputFromWindow()
        }
    }


    /**
     * onConfirm fires only from the OK button and onCancel only from the cancel button.
     */
    interface OnDialogClickListener {
        fun onConfirm()
        fun onCancel()
    }
}
