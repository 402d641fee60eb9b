/*
 * Shows a list of Student entries as RecyclerView rows through the refreshview library's
 * BaseRecyclerAdapter, filling in each row's name, grade text, avatar and shadowed background. The
 * base adapter asks for holders in two ways: getViewHolder creates holders whose child views are
 * never looked up, and onCreateViewHolder inflates item_student rows and looks up their child
 * views. Tapping a row's tv_inmain passes its student to the callback stored by setOnItemClick.
 * setData swaps in a new list and redraws every row.
 */
package com.dramenia.client.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter
import com.dramenia.client.R
import com.dramenia.client.bean.Student
import com.dramenia.client.util.getGradeText
import com.dramenia.client.util.getStuAvatar
import com.dramenia.client.utils.DensityUtils
import com.sxu.shadowdrawable.ShadowDrawable

class StudentAdapter(list: List<Student?>, context: Context?) :
    BaseRecyclerAdapter<StudentAdapter.StudentAdapterViewHolder?>() {
    /**
     * A null context throws a NullPointerException here, at construction.
     */
    private var context: Context = context!!
    private var students: List<Student?> = list
    /**
     * Tapping a row before setOnItemClick has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: ((Student) -> Unit)
    override fun getViewHolder(view: View): StudentAdapterViewHolder {
        return StudentAdapterViewHolder(view, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, isItem: Boolean): StudentAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_student, parent, false)
        return StudentAdapterViewHolder(view, true)
    }

    override fun onBindViewHolder(holder: StudentAdapterViewHolder?, position: Int, isItem: Boolean) {
        val student = students[position]
        holder?.apply {
            tv_stuname?.text = student?.name
            // Cleared first, so a reused row keeps no earlier student's grade.
            tv_stugrade?.text = ""
            student?.getGradeText()?.let { gradeText ->
                if (gradeText.isNotEmpty()) {
                    this.tv_stugrade?.text = gradeText
                }
            }
            // The dp sizes are converted to pixels for the screen density of the adapter's
            // context.
            ShadowDrawable.setShadowDrawable(
                tv_inmain_bg,
                Color.parseColor("#FFFFFFFF"),
                DensityUtils.dp2px(context, 18f),
                Color.parseColor("#52FD653C"),
                DensityUtils.dp2px(context, 4f),
                0,
                0
            )
            tv_inmain?.setOnClickListener {
                // The student is captured when the row is bound, so a null entry throws only when
                // the row is tapped.
                listener.invoke(student!!)
            }
            // The avatar resource is chosen from the student's id, which is null when the entry
            // itself is null.
            iv_avatar?.setImageResource(getStuAvatar(student?.id))
        }
    }

    fun setOnItemClick(listener: (student: Student) -> Unit) {
        this.listener = listener
    }

    override fun getAdapterItemCount(): Int {
        return students.size
    }

    fun setData(list: List<Student?>) {
        // The adapter keeps this list reference and does not copy it.
        this.students = list
        notifyDataSetChanged()
    }

    override fun getAdapterItemViewType(position: Int): Int {
        // Every row uses view type 0.
        return 0
    }

    fun getItem(position: Int): Student? {
        // A position past the end returns null, but a negative position still throws.
        return if (position < students.size) {
            students[position]
        } else {
            null
        }
    }

    /**
     * When isItem is false every field stays null, so onBindViewHolder reaches each child view
     * through a safe call.
     */
    class StudentAdapterViewHolder(itemView: View, isItem: Boolean) : RecyclerView.ViewHolder(itemView) {
        var tv_stuname: TextView? = null
        var tv_stugrade: TextView? = null
        var tv_inmain: TextView? = null
        var tv_inmain_bg: TextView? = null
        var iv_avatar: ImageView? = null
        init {
            // Child views exist only in item rows, not in header/footer views
            if (isItem) {
                tv_stuname = itemView.findViewById(R.id.tv_stuname)
                tv_stugrade = itemView.findViewById(R.id.tv_stugrade)
                tv_inmain = itemView.findViewById(R.id.tv_inmain)
                tv_inmain_bg = itemView.findViewById(R.id.tv_inmain_bg)
                iv_avatar = itemView.findViewById(R.id.img_stuimg)
            }
        }
    }
}
