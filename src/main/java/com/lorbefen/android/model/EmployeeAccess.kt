package com.lorbefen.android.model

import androidx.annotation.Keep

/**
 * An entry of EmployeePermission.accesses.
 */
@Keep
class EmployeeAccess : FireModel()
