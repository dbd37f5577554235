/*
 * A bottom sheet for the split dishwasher operation screen: it inflates its layout into the
 * inherited self view, and once the sheet has started, a tap on the action button closes it.
 */
package ai.homebase.iot.appliance.split

import ai.homebase.common.cv.HBButton
import ai.homebase.common.ui.base.BottomNavigationMenuFragment
import ai.homebase.iot.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class DishwasherBottomDialog : BottomNavigationMenuFragment() {
    companion object {
        fun newInstance(): DishwasherBottomDialog {
            return DishwasherBottomDialog()
        }

        val TAG = DishwasherBottomDialog::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        self = inflater.inflate(R.layout.fragment_split_dishwasher_operation, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // The listener is bound in onStart, after onCreateView has assigned self, and it only
        // dismisses the sheet.
        self.findViewById<HBButton>(R.id.buttonAction).setClickListener {
            dismiss()
        }
    }
}
