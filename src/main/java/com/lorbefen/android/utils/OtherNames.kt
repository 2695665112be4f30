package com.lorbefen.android.utils

// The other names under which callers build the screens' arguments.
typealias AddNewDiscountActivityArgs = AddNewDiscountArgs
typealias AssetDetailActivityArgs = AssetDetailArgs
typealias CheckoutArgs = CheckoutConfirmActivityArgs
typealias CheckoutEditActivityArgs = CheckoutEditArgs
typealias CustomerCreateActivityArgs = CustomerCreateArgs
typealias CustomerEventsActivityArgs = CustomerEventsArgs
typealias EmployeeArgs = DesignerEventsActivityArgs
typealias EmployeeSalesArgs = MonthlyChartActivityArgs
typealias EventConfirmActivityArgs = EventConfirmArgs
typealias EventDetailActivityArgs = EventDetailArgs
typealias MonthCheckoutActivityArgs = MonthCheckoutArgs
typealias QReceiptArgs = ReceiptArgs
typealias ReceiptActivityArgs = ReceiptArgs
typealias SelectEventTimeArgs = SelectEventTimeActivityArgs
typealias SelectServiceArgs = SelectServiceActivityArgs
typealias ShareBookingLinkActivityArgs = ShareBookingLinkArgs
typealias UpcomingActivityArgs = UpcomingArgs
typealias CustomerDetailLauncher = CustomerEventsArgs

// The other names of the helpers and enums of this package.
typealias DateUtils = Clock
typealias ServiceListHelper = CheckoutHelper
typealias SERVICE_TYPE_MODE = ServiceEditType
typealias TextStyle = FontWeight
typealias IconStyle = MessageKind
typealias AssetType = ProductCategory
typealias EventCheckoutType = ProductCategory
typealias ColorPalette = ThemeColor
typealias TextViewStyler = TextStyler
typealias PurchaseType = ReservationAction
typealias TicketPrepaidListType = TicketListMode
typealias SERVICE_LIST_MODE = ServiceSelectMode
typealias SELECT_EVENT_TIME_MODE = EventEditMode
typealias CheckoutDividePeriod = PlanType
