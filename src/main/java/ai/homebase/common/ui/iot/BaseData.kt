package ai.homebase.common.ui.iot

// Base class for housing different data models
open class BaseData
