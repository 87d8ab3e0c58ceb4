/*
 * Feeds a fixed list of Developer into a RecyclerView, one row per entry, where each row is a
 * single TextView inflated from item_developer.
 */
package app.license

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.uchiaapp.R

/**
 * Danh sách nhà phát triển: mỗi dòng hiển thị tên một người.
 */
class DeveloperAdapter(private val developers: List<Developer>) :
    RecyclerView.Adapter<DeveloperAdapter.ViewHolder>() {

    class ViewHolder(val txtName: TextView) : RecyclerView.ViewHolder(txtName)

    /**
     * The cast requires the root of item_developer to be a TextView, or creating a row throws
     * ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_developer, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtName.text = developers[position].name
    }

    override fun getItemCount(): Int = developers.size
}
