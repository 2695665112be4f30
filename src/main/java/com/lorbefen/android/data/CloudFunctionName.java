/*
 * Lists function identifiers as constants, with none first at ordinal 0; name() returns each
 * identifier in its exact mixed-case spelling, so a rename changes the string it produces.
 */
package com.lorbefen.android.data;

public enum CloudFunctionName {
    none,
    eventCheckout,
    onCallSaleCheckout,
    deleteEventCheckout,
    deleteEvent,
    getCustomToken,
    onCallWriteEvent,
    onCallWriteSalonTicketMenu,
    onCallWriteSalonPrepaidMenu,
    onCallModifyFund,
    onCallWriteTicket,
    onCallWritePrepaid,
    onCallDeleteCheckout,
    onCallGrantTicket,
    onCallGrantPrepaid,
    onCallUpdateEmployeeExternalAlarm,
    onCallAppFeedList,
    onCallWriteCampaignQueryLog,
    onCallWriteVisitStamp,
    onCallSendPlusGuideAlimtalk;
}
