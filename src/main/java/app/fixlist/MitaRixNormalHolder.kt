/*
 * Looks up the normal row's title, description, icon, main button and ignore button in bindView.
 * Through MitaRixBinder, its model can call the shared bind with both buttons present.
 */
package app.fixlist


import com.pelsavio.tmmspersonal.R
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class MitaRixNormalHolder : MitaRixBinder() {
    lateinit var titleView: TextView
    lateinit var descView: TextView
    lateinit var iconView: ImageView
    lateinit var ignoreButton: TextView
    lateinit var mainButton: Button
    override fun bindView(itemView: View) {
        this.titleView = itemView.findViewById(R.id.things_to_fix_normal_title)
        this.descView = itemView.findViewById(R.id.things_to_fix_normal_desc)
        this.iconView = itemView.findViewById(R.id.things_to_fix_normal_icon)
        this.mainButton = itemView.findViewById(R.id.things_to_fix_normal_main_btn)
        this.ignoreButton = itemView.findViewById(R.id.things_to_fix_normal_ignore_btn)
    }
}
