package ai.homebase.common.ui.iot

// Class for organizing date headers
class HeaderData(val header: String): BaseData() {}
