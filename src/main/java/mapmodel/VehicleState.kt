package mapmodel

enum class VehicleState { NORMAL, SELECTED }
