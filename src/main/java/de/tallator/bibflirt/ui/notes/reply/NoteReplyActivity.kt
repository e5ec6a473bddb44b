/*
 * Hosts a LantaRiaFragment in a layout with a title and a toolbar whose navigation button finishes
 * the activity. The fragment receives the activity's intent extras as its arguments.
 */
package de.tallator.bibflirt.ui.notes.reply

import android.os.Bundle
import app.base.BaseActivity
import java.util.HashMap as StringMap
import app.binding.ActivitySettingsBinding
import de.tallator.bibflirt.R
import lantaria.LantaRiaFragment

class NoteReplyActivity : BaseActivity() {

  companion object {

    const val DEFAULT_FLAG = 0

  }

  val sentMap = StringMap<String, String>()

  /**
   * Inflated on first access in onCreate. NONE means no locking, so it is only meant to be read
   * from the main thread.
   */
  val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySettingsBinding.inflate(layoutInflater) }

  lateinit var fragment: LantaRiaFragment

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)

    // Set up title item
    binding.titleView.setText(R.string.fragment_flirts_list_row_thatsme)
    // Set up toolbar handling
    val toolbar = binding.toolbar
    toolbar.setNavigationOnClickListener { finish() }

    // Get ahold of the fragment and use it in the layout
    fragment = LantaRiaFragment().apply {
      arguments = intent.extras
    }

    // Runs on every onCreate, so after recreation a new fragment replaces the one the manager
    // restored.
    supportFragmentManager.beginTransaction()
      .replace(R.id.fragmentContainer, fragment)
      .commit()

    sentMap["Sent"] = "No"
  }

}
