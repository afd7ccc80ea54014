package max

import android.view.View
import android.widget.TextView
import com.cysadex.cp.Columbus.R

/**
 * Implements what happens on the click event
 * @param cc An instance of an CellContainer object
 * @param collapsedText The text of the title field while the
 * cell is collapsed.
 * @param expandedText The text of the title field while the
 * cell is expanded.
 */
class CellToggleListener(
  private val cc: CellContainer,
  private val collapsedText: String?,
  private val expandedText: String?) : View.OnClickListener {

  /**
   * Called when the toggle button has been pressed.
   * @param view A reference to the button that was hit.
   */
  override fun onClick(view: View) {
    val parent: View = view.getParent() as View
    val holder = parent.tag as? CellContainer.CellHolder
    // A position equal to openIndex means the tapped cell is the one recorded as open.
    if (cc.openIndex == holder!!.position) {
      // if the cell wanting to toggle is the currently open cell,
      // close it
      if (holder.expandedLayout!!.visibility == View.VISIBLE) {
        collapse(holder.expandedLayout!!)
        holder.detailView!!.visibility = View.VISIBLE
        holder.titleText!!.text = collapsedText
        holder.toggleText!!.contentDescription =
          cc.getContext().getString(R.string.phone_collapsed_cell_contdesc)
      }
      // After this, openIndex is -1 and no cell is recorded as open, even when the layout was
      // already hidden.
      cc.openIndex = -1
      cc.openView = null
    } else {
      // Before expanding a different cell, the previously open one is collapsed using the state
      // saved on cc.
      if (cc.openView != null) {
        // if another cell is currently open - close it
        if (cc.openView!!.visibility == View.VISIBLE) {
          collapse(cc.openView!!)
          cc.openDetail!!.visibility = View.VISIBLE
          cc.openTitle!!.text = cc.openCollapsedText
          cc.openToggle!!.contentDescription =
            cc.getContext().getString(R.string.phone_collapsed_cell_contdesc)
        }
      }
      // The expand and the recording of open state happen only when the layout is not already
      // visible.
      if (holder.expandedLayout!!.visibility != View.VISIBLE) {
        expand(holder.expandedLayout!!, null)
        holder.toggleText!!.contentDescription =
          cc.getContext().getString(R.string.phone_expanded_cell_contdesc)
        holder.detailView!!.visibility = View.GONE
        cc.openTitle = holder.titleText
        cc.openIndex = holder.position
        cc.openView = holder.expandedLayout
        cc.openDetail = holder.detailView
        cc.openToggle = holder.toggleText
        // Saved so this cell's collapsed title can be restored when another cell opens.
        cc.openCollapsedText = collapsedText
        holder.titleText!!.text = expandedText
      }
    }
  }
}
