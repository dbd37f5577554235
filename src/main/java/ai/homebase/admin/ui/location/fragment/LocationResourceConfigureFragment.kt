/*
 * Runs a form screen for adding or editing one building resource. The form has a title, a
 * description whose label shows a live character count, a link type picked from a bottom sheet,
 * and the link value. newInstance packs the building, the resource type and an optional existing
 * resource into the arguments, and lazy properties read them back. Whether an existing resource is
 * present decides both the toolbar title and whether saving updates or creates. setInputType keeps
 * currentInputType in step with the info field's label, hint and keyboard, and saving maps each
 * ApiResult state from LocationVM onto the progress bar, the save button and a top banner.
 */
package ai.homebase.admin.ui.location.fragment

import ai.homebase.admin.R
import ai.homebase.common.Network.response.BuildingResource
import ai.homebase.common.Network.response.getInputType
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.cv.HBModalItem
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.enums.ResourceInputType
import ai.homebase.common.enums.ResourceType
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Building
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.location.LocationVM
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetDialog

class LocationResourceConfigureFragment : BackPressFragment() {

    companion object {
        val TAG: String = LocationResourceConfigureFragment::class.java.simpleName

        /**
         * The argument keys are built from TAG, and the lazy properties below read back the same
         * three keys.
         */
        private val RESOURCE_TYPE_KEY = TAG + ":RESOURCE"
        private val BUILDING_RESOURCE_KEY = TAG + ":BUILDING_RESOURCE"
        private val BUILDING_KEY = TAG + ":BUILDING"

        /**
         * When resource is null, its key is never written, so buildingResource later reads null
         * and the screen works in create mode.
         */
        fun newInstance(
            building: Building,
            resourceType: ResourceType,
            resource: BuildingResource? = null
        ): LocationResourceConfigureFragment {
            return LocationResourceConfigureFragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable(BUILDING_KEY, building)
                    putSerializable(RESOURCE_TYPE_KEY, resourceType)
                    resource?.let {
                        putParcelable(BUILDING_RESOURCE_KEY, it)
                    }
                }
            }
        }
    }

    private val locationVM by lazy { ViewModelProviders.of(this).get(LocationVM::class.java) }

    private val resourceType by lazy {
        // Only a fragment made by newInstance carries these arguments; without them, either the !!
        // or the non-null cast throws on first access.
        this.arguments!![RESOURCE_TYPE_KEY] as ResourceType
    }

    private val building by lazy {
        this.arguments!![BUILDING_KEY] as Building
    }

    private val buildingResource by lazy {
        // The safe cast turns an absent key into null, which is how the rest of the class tells
        // create mode from edit mode.
        this.arguments!![BUILDING_RESOURCE_KEY] as? BuildingResource
    }

    /**
     * Starts as Website, so a first setInputType(Website) sees no change and does not clear the
     * info field.
     */
    private var currentInputType = ResourceInputType.Website

    /**
     * Reset for every new view so that view gets filled once, then set after filling so later
     * onStart calls don't overwrite what the user typed.
     */
    private var fieldsFilled = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fieldsFilled = false
        // Stored in self, which every findViewById call in this class searches.
        self = inflater.inflate(R.layout.fragment_location_setting_configure, null)
        return self
    }

    /**
     * Runs on every start, so listeners are set again each time the fragment becomes visible;
     * the fields are filled from the resource only on the first start of each view.
     */
    override fun onStart() {
        super.onStart()

        self.findViewById<HBDeviceLine>(R.id.hbdlType).setOnClickListener {
            setupDialogMenu()
        }

        // Sets the label from the text already in the field, for example 0 on a fresh view or the
        // kept length when onStart runs again.
        self.findViewById<HBInputLine>(R.id.hbilDescription).setLabel(
            getString(R.string.formatted_location_configure_description_label).format(
                self.findViewById<HBInputLine>(R.id.hbilDescription).getInputText().length
            )
        )

        self.findViewById<HBInputLine>(R.id.hbilDescription).setInputListener { input ->
            self.findViewById<HBInputLine>(R.id.hbilDescription).setLabel(
                getString(R.string.formatted_location_configure_description_label).format(input.length)
            )
        }

        // The default type follows resourceType, with Contact starting as Phone and all others as
        // Website. An existing resource then overrides it with its own type. For example, editing
        // a Contact stored as Email calls setInputType(Phone) and then setInputType(Email), and
        // the info field is filled only after both calls.
        if (!fieldsFilled) {
            if (resourceType == ResourceType.Contact) {
                setInputType(ResourceInputType.Phone)
            } else {
                setInputType(ResourceInputType.Website)
            }

            buildingResource?.let {
                setInputType(it.getInputType())

                self.findViewById<HBInputLine>(R.id.hbilTitle).setInputText(it.title)
                self.findViewById<HBInputLine>(R.id.hbilDescription).setInputText(it.description)
                // Set here because setInputText may not trigger the input listener, so the count
                // is written directly from the stored description.
                self.findViewById<HBInputLine>(R.id.hbilDescription).setLabel(
                    getString(R.string.formatted_location_configure_description_label).format(it.description.length)
                )

                if (currentInputType == ResourceInputType.Website) {
                    self.findViewById<HBInputLine>(R.id.hbilInfo).setInputText(it.link)
                } else {
                    // Show only the part after the link's scheme prefix
                    self.findViewById<HBInputLine>(R.id.hbilInfo).setInputText(it.link.substringAfter(':'))
                }
            }
            fieldsFilled = true
        }

        // An existing resource means update, otherwise create; the field values are read at click
        // time, not when the listener is set.
        self.findViewById<HBButton>(R.id.buttonSave).setClickListener {
            buildingResource?.let { resource ->
                onUpdateResource(resource)
            } ?: run {
                onCreateResource()
            }
        }
    }

    /**
     * The title depends only on whether a resource was passed in; activities that don't implement
     * ToolbarMap are skipped by the safe casts.
     */
    override fun updateParentSettings() {
        val viewTitle = if (buildingResource == null) {
            getString(R.string.add_resource)
        } else {
            getString(R.string.edit_resource)
        }
        (activity as? ToolbarMap)?.setViewTitle(viewTitle)
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    private fun setupDialogMenu() {
        // Needs an attached context, since !! throws otherwise. A new sheet is built on every tap
        // of the type row.
        val dialog = BottomSheetDialog(context!!, R.style.SheetDialog)
        val menuView = LayoutInflater.from(context).inflate(R.layout.menu_bottom_location_configure, null)
        dialog.setContentView(menuView)

        // Each menu item applies its type and then closes the sheet; setInputType clears the info
        // field only if the type really changes.
        menuView.findViewById<HBModalItem>(R.id.itemCall).setOnClickListener {
            setInputType(ResourceInputType.Phone)
            dialog.dismiss()
        }

        menuView.findViewById<HBModalItem>(R.id.itemText).setOnClickListener {
            setInputType(ResourceInputType.Sms)
            dialog.dismiss()
        }

        menuView.findViewById<HBModalItem>(R.id.itemEmail).setOnClickListener {
            setInputType(ResourceInputType.Email)
            dialog.dismiss()
        }

        menuView.findViewById<HBModalItem>(R.id.itemWebsite).setOnClickListener {
            setInputType(ResourceInputType.Website)
            dialog.dismiss()
        }

        // Cancel closes the sheet and leaves the current type as it is.
        menuView.findViewById<HBButton>(R.id.bCancel).setClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The fields are written into the same object that buildingResource holds, so they stay
     * changed in this fragment even if the request fails.
     */
    private fun onUpdateResource(resource: BuildingResource) {
        resource.title = self.findViewById<HBInputLine>(R.id.hbilTitle).getInputText()
        resource.description = self.findViewById<HBInputLine>(R.id.hbilDescription).getInputText()
        resource.linkType = currentInputType.value
        // The info text is saved as typed, so a prefix removed when filling the field is not added
        // back here.
        resource.link = self.findViewById<HBInputLine>(R.id.hbilInfo).getInputText()

        // InProgress shows progress and disables save so that repeated taps can't send again;
        // Failure reverses both and shows an error banner.
        locationVM.updateResource(resource) { result ->
            when (result) {
                ApiResult.InProgress -> {
                    self.findViewById<HBProgressBar>(R.id.progressBar).visible()
                    self.findViewById<HBButton>(R.id.buttonSave).disableButton()
                }
                ApiResult.Failure -> {
                    self.findViewById<HBProgressBar>(R.id.progressBar).gone()
                    self.findViewById<HBButton>(R.id.buttonSave).enableButton()
                    (activity as? SnackBarMap.topBanner)?.displayTopBanner(getString(R.string.location_resource_edit_fail), true)
                }
                is ApiResult.Success<*> -> {
                    // A Success whose value is not a BuildingResource does nothing, so the
                    // progress bar and the disabled button stay as InProgress left them.
                    if (result.value is BuildingResource) {
                        self.findViewById<HBProgressBar>(R.id.progressBar).gone()
                        self.findViewById<HBButton>(R.id.buttonSave).enableButton()
                        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                            getString(R.string.resource_updated), false)
                        (activity as? FragmentNavMap)?.popBackStack()
                    }
                }
            }
        }
    }

    private fun onCreateResource() {
        // Creation sends the building id and resourceType from the arguments, the three text
        // fields, and the numeric or coded value of the current link type.
        locationVM.createResource(
            building.id,
            resourceType,
            self.findViewById<HBInputLine>(R.id.hbilTitle).getInputText(),
            self.findViewById<HBInputLine>(R.id.hbilDescription).getInputText(),
            currentInputType.value,
            self.findViewById<HBInputLine>(R.id.hbilInfo).getInputText()
        ) { result ->
            when (result) {
                ApiResult.InProgress -> {
                    self.findViewById<HBProgressBar>(R.id.progressBar).visible()
                    self.findViewById<HBButton>(R.id.buttonSave).disableButton()
                }
                ApiResult.Failure -> {
                    self.findViewById<HBProgressBar>(R.id.progressBar).gone()
                    self.findViewById<HBButton>(R.id.buttonSave).enableButton()
                    (activity as? SnackBarMap.topBanner)?.displayTopBanner(getString(R.string.location_resource_add_fail), true)
                }
                is ApiResult.Success<*> -> {
                    // As with updates, only a BuildingResource result ends the progress state and
                    // leaves the screen.
                    if (result.value is BuildingResource) {
                        self.findViewById<HBProgressBar>(R.id.progressBar).gone()
                        self.findViewById<HBButton>(R.id.buttonSave).enableButton()
                        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                            getString(R.string.resource_added), false)
                        (activity as? FragmentNavMap)?.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * Sets the link type, updating both the stored type and how the info field looks and accepts
     * input.
     */
    private fun setInputType(inputType: ResourceInputType) {
        // The info field is cleared only on a real change, so reapplying the same type keeps the
        // typed text while still refreshing the labels below.
        if (inputType != currentInputType) {
            self.findViewById<HBInputLine>(R.id.hbilInfo).setInputText("")
            currentInputType = inputType
        }

        // Runs on every call, even without a change, so the type row text and the info field's
        // label, hint and keyboard always match inputType.
        when(inputType) {
            ResourceInputType.Phone -> {
                self.findViewById<HBDeviceLine>(R.id.hbdlType).setSecondaryText(getString(R.string.call))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setLabel(getString(R.string.phone_number))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputHint(getString(R.string.enter_phone_number))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputType(HBInputLine.InputType.Phone)
            }
            // Sms shares the phone label and hint but uses the plain text keyboard, not the phone
            // one.
            ResourceInputType.Sms -> {
                self.findViewById<HBDeviceLine>(R.id.hbdlType).setSecondaryText(getString(R.string.text))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setLabel(getString(R.string.phone_number))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputHint(getString(R.string.enter_phone_number))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputType(HBInputLine.InputType.Text)
            }
            ResourceInputType.Email -> {
                self.findViewById<HBDeviceLine>(R.id.hbdlType).setSecondaryText(getString(R.string.email))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setLabel(getString(R.string.email_address))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputHint(getString(R.string.enter_email_address))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputType(HBInputLine.InputType.Email)
            }
            ResourceInputType.Website -> {
                self.findViewById<HBDeviceLine>(R.id.hbdlType).setSecondaryText(getString(R.string.website))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setLabel(getString(R.string.website_link))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputHint(getString(R.string.enter_website_link))
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputType(HBInputLine.InputType.Text)
            }
        }
    }

}
