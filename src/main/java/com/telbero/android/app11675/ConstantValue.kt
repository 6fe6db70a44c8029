package com.telbero.android.app11675

/**
 * Private constructor with a single eager instance; url is read once from a new ServiceMethods at
 * creation and can be reassigned by any caller.
 */
class ConstantValue private constructor() {
    var url = ServiceMethods().baseUrl

    companion object {
        //Single Instance Creation
        private val instance: ConstantValue = ConstantValue()

        //Get Single Instance wherever required
        fun getInstance(): ConstantValue {
            return instance
        }
    }
}
