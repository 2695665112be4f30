/*
 * Sends requests to Firebase callable functions and passes each result to a completion listener
 * that gets the progress view, the activity and the caller's callback. Most entry points follow
 * the same order: check required keys (a blank one shows a toast and returns before any network
 * work), convert the request model with FireModelConverter.toMap, assign the shared functions
 * field, show the progress view, then call one of the three low-level helpers and attach a
 * listener. The helpers read functions with !!, so that field must be assigned before any of them
 * runs. The entry points differ in the request type they take, the keys they require and the
 * listener they attach.
 */
package com.lorbefen.android.data

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.App
import com.lorbefen.android.model.CallDeleteCheckoutReq
import com.lorbefen.android.model.CallGrantPrepaidReq
import com.lorbefen.android.model.CallGrantTicketReq
import com.lorbefen.android.model.CallModifyFundReq
import com.lorbefen.android.model.CallWritePrepaidReq
import com.lorbefen.android.model.CallWriteSalonPrepaidMenuReq
import com.lorbefen.android.model.CallWriteSalonTicketMenuReq
import com.lorbefen.android.model.CallWriteTicketReq
import com.lorbefen.android.model.CallWriteVisitStamp
import com.lorbefen.android.model.CampaignQueryLog
import com.lorbefen.android.model.callAppFeedListReq
import com.lorbefen.android.model.callUpdateEmployeeExternalAlarmReq
import com.lorbefen.android.model.callWriteEventReq
import com.lorbefen.android.model.eventCheckoutReq
import com.lorbefen.android.model.onCallSaleCheckoutReq
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.Platform
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * Holds only the FirebaseFunctions handle. Each request is built fresh, and its outcome reaches
 * the caller only through the listener attached to the returned task.
 */
class CloudFunctionCaller(context: Context){
    /**
     * Null until an entry point assigns FirebaseFunctions.getInstance(). Calling callFunction,
     * callFunctionRaw or callFunctionByName before that throws a NullPointerException at the !!
     * dereference.
     */
    private var functions:FirebaseFunctions?=null

    /**
     * Unlike most entry points, this checks no fields and requires a non-null progressView, which
     * is shown before the call. CheckoutListener is given the function name so it can tell which
     * checkout function finished.
     */
    fun callEventCheckout(funcCallback: ObjectCallback,data:eventCheckoutReq, funcName: CloudFunctionName, activity: AppCompatActivity, progressView:View){
        functions = FirebaseFunctions.getInstance()
        ViewUtils.setViewVisibilityAnimated(progressView,true,true)
        callFunction(FireModelConverter.toMap(data), funcName)
            .addOnCompleteListener(CheckoutListener(progressView, funcName, activity, funcCallback))
    }

    /**
     * The callable is looked up by the enum constant's name, so the constant must match the
     * deployed function name exactly. The continuation lets HashMapResultExtractor turn the raw
     * callable result into the task's HashMap value.
     */
    fun callFunction(map: HashMap<String, Any>?,funcName: CloudFunctionName): Task<HashMap<String, Any>>
    { return functions!!.getHttpsCallable(funcName.name).call( map ).continueWith(HashMapResultExtractor)  }

    /**
     * Same lookup and call as callFunction, but ObjectResultExtractor produces an untyped value.
     * Used by the visit-stamp and guide-message paths, whose listeners take Any.
     */
    fun callFunctionRaw(map: HashMap<String, Any>?, funcName: CloudFunctionName): Task<Any>
    {return functions!!.getHttpsCallable(funcName.name).call( map ).continueWith(ObjectResultExtractor) }

    /**
     * Takes a free-form function name and passes data to the call without FireModelConverter, so
     * the caller must supply a value the callable SDK can serialize.
     */
    fun callFunctionByName(data: Any?, funcName: String): Task<HashMap<String, Any>>
    { return functions!!.getHttpsCallable(funcName).call( data ).continueWith(MapResultExtractor)}

    /**
     * Builds the feed request from the running platform, the device language and the current
     * salon's key rather than from caller input. For example, a blank salon key shows "Salon key
     * is absent" and returns with the view still hidden and no call made.
     */
    fun callAppFeedList(activity: AppCompatActivity, view: View?, funcCallback: ResultCallback) {

            var funcName=CloudFunctionName.onCallAppFeedList
            val data = HashMap<String, Any>()
            val req=callAppFeedListReq()
            req.os_type=Platform.Android.name
            req.device_language_code=ViewUtils.getDeviceLanguageCode2()
            req.salon_key=App.getCurrentSalonPair().key

            LogUtils.log("callOnCallAppFeedListFunc() : " + funcName.name + " data.os_type : " + req.os_type)
            // The checks run in order (salon key, language code, OS type), so only the first
            // missing value is reported.
            if (req.salon_key.isNullOrBlank()) {
                ViewUtils.showToast( "Salon key is absent ", activity);return}
            if (req.device_language_code.isNullOrBlank()) {
                ViewUtils.showToast( "device_language_code is absent ", activity);return}
            if (req.os_type.isNullOrBlank()) {
                ViewUtils.showToast( "os_type is absent ", activity);return}

            val newMap= FireModelConverter.toMap(req)
            // Assigned only after validation passes, so a rejected request never touches Firebase.
            functions = FirebaseFunctions.getInstance()

            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, true, true) }
            callFunction(newMap, funcName)
                .addOnCompleteListener( FeedListListener(view, Ref.ObjectRef<CloudFunctionName>().apply { element = funcName }, activity, funcCallback))



    }

    /**
     * Same flow as callEventCheckout: no validation, a required progress view, and a SaleListener
     * that receives the function name.
     */
    fun callSaleCheckout(funcCallback: ObjectCallback,data:onCallSaleCheckoutReq, funcName: CloudFunctionName, activity: AppCompatActivity, progressView:View){
        functions = FirebaseFunctions.getInstance()
        ViewUtils.setViewVisibilityAnimated(progressView,true,true)
        callFunction(FireModelConverter.toMap(data), funcName)
            .addOnCompleteListener(SaleListener( progressView, funcName, activity, funcCallback))
    }

    /**
     * Performs no validation. The request carries the current salon key and logged-in employee key
     * taken from App, and the progress view is shown before the map is built.
     */
    fun callSendPlusGuideAlimtalk(activity: AppCompatActivity, view: View?, funcCallback: ResultCallback) {
        var funcName=CloudFunctionName.onCallSendPlusGuideAlimtalk
        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }
        val data = HashMap<String, Any>()
        data.put("salon_key",App.getCurrentSalonPair().key)
        data.put("employee_key",App.getLoggedEmployee().key)

        LogUtils.log("FirebaseFunction : onCallSendPlusGuideAlimtalk -> "+data.size+" ")

        // GuideLogRunnable runs on its own thread alongside the function call. Nothing waits for
        // it, so its work and the call's completion can finish in either order.
        Thread(GuideLogRunnable(activity, data)).start()

        // The raw helper is used, so VisitStampListener receives the untyped result, not a map.
        callFunctionRaw(data, funcName).addOnCompleteListener(VisitStampListener(view, funcCallback))
    }

    /**
     * Requires salon_key, employee_key and channel_type, checked in that order. is_agree is logged
     * but never validated.
     */
    fun callUpdateEmployeeExternalAlarm(activity: AppCompatActivity, view: View?, data: callUpdateEmployeeExternalAlarmReq, funcCallback: ResultCallback) {
        var funcName=CloudFunctionName.onCallUpdateEmployeeExternalAlarm
        val newDta = HashMap<String, Any>()

        LogUtils.log("callUpdateEmployeeExternalAlarmFunc() : " + funcName.name + " data.is_agree : " + data.is_agree)
        if (data.salon_key.isNullOrBlank()) {
            ViewUtils.showToast( "Salon key is absent ", activity);return}
        if (data.employee_key.isNullOrBlank()) {
            ViewUtils.showToast( "employee_key is absent ", activity);return}
        if (data.channel_type.isNullOrBlank()) {
            ViewUtils.showToast( "channel_type is absent ", activity);return}

        val newMap= FireModelConverter.toMap(data)

        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }

        // FunctionResultListener gets the function name along with the view and callback.
        callFunction(newMap, funcName).addOnCompleteListener(FunctionResultListener(view, funcName, activity, funcCallback))
    }

    /**
     * Needs five values before sending: salon key, request type, event key, a non-null event
     * object and the author employee key. The first missing one is reported by toast.
     */
    fun callWriteEvent(activity: AppCompatActivity, view: View?, data: callWriteEventReq, funcCallback: ResultCallback) {
            var funcName=CloudFunctionName.onCallWriteEvent
            val newDta = HashMap<String, Any>()

            LogUtils.log("callWriteEventFunc() : " + funcName.name)

            if (data.salon_key.isNullOrBlank()) {
                ViewUtils.showToast( "Salon key is absent ", activity);return}
            if (data.request_type.isNullOrBlank()) {
                ViewUtils.showToast( "request_type is absent ", activity);return}
           if (data.event_key.isNullOrBlank()) {
                ViewUtils.showToast( "event_key is absent ", activity);return}
            if (data.event==null) {
                ViewUtils.showToast( "Event is absent ", activity);return}
            if (data.author_employee_key.isNullOrBlank()) {
                ViewUtils.showToast( "author_employee_key is absent ", activity);return}

            val newMap= FireModelConverter.toMap(data)

            functions = FirebaseFunctions.getInstance()
            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, true, true) }

            // WriteEventListener is given the function name, so it can report which function
            // completed.
            callFunction(newMap, funcName).addOnCompleteListener(WriteEventListener(view, funcName, activity, funcCallback))

    }

    /**
     * Takes no callback, and VisitStampListener2 receives only the view, so the caller gets no
     * result from this request. Salon key, platform and employee key must all be non-blank.
     */
    fun callWriteVisitStamp(activity: AppCompatActivity, view: View?, data: CallWriteVisitStamp) {
        val emptyStamp = CallWriteVisitStamp()
        var funcName = CloudFunctionName.onCallWriteVisitStamp
        var content = HashMap<String, Any>()

        LogUtils.log("FirebaseFunction : callWriteVisitStampFunc platform : " + data.platform + " salon_key : " + data.salon_key + " employee_key : " + data.employee_key)

        if (data.salon_key.isNullOrBlank()) {
            ViewUtils.showToast("salon key is absent ", activity)
            return
        }
        if ((data.platform.isNullOrBlank())) {
            ViewUtils.showToast("platform is absent ", activity)
            return
        }
        if ((data.employee_key.isNullOrBlank())) {
            ViewUtils.showToast("employee_key is absent ", activity)
            return
        }


        content = FireModelConverter.toMap(data)

        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true)
        }
        // The raw helper is used, so the result is not forced into a map before the listener sees
        // it.
        callFunctionRaw(content, funcName).addOnCompleteListener(VisitStampListener2(view))
    }

    /**
     * A general path for any callable: the name is a plain string, and data goes to
     * callFunctionByName unchanged with no field checks.
     */
    fun callCommonFunction(activity: AppCompatActivity, view: View?,  functionName:String, data: Any, funcCallback: ResultCallback) {

        LogUtils.log("commonCallFunc : functionName : " + functionName)
        var content = HashMap<String, Any>()

        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }

        callFunctionByName(data, functionName).addOnCompleteListener(CommonResultListener(view, functionName, activity, funcCallback))
    }

    /**
     * Passes the caller's map, which may be null, straight to getCustomToken with no validation.
     */
    fun callGetCustomToken (funcCallback: ResultCallback, map: HashMap<String, Any>?, activity: AppCompatActivity, view: View?
    ) {

        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }
        callFunction(map,CloudFunctionName.getCustomToken).addOnCompleteListener(
            CustomTokenListener(view, activity, funcCallback)   )
    }

    /**
     * The runtime type of data picks both the function and the checks. A CallGrantTicketReq goes
     * to onCallGrantTicket, and a CallGrantPrepaidReq goes to onCallGrantPrepaid.
     */
    fun callGrantPrepaidOrTicket(activity: AppCompatActivity, view: View?, data: Any, funcCallback: ResultCallback) {
        var funcName=CloudFunctionName.onCallGrantPrepaid
        var glaData=CallGrantTicketReq();    var gpdrData=CallGrantPrepaidReq()
        var newMap=HashMap<String, Any>()

        if(data is CallGrantTicketReq){
            funcName=CloudFunctionName.onCallGrantTicket
            glaData=data as CallGrantTicketReq
            // The salon key is rejected when blank, but the employee and customer keys only when
            // null or empty, so whitespace-only values for those two pass.
            if (glaData.salon_key.isNullOrBlank()) { ViewUtils.showToast("Salon key is absent ", activity);return}
            if (glaData.author_employee_key.isNullOrEmpty()) {ViewUtils.showToast( "employee_key key is absent ", activity)
                return
            }
            if (glaData.customer_key.isNullOrEmpty()) { ViewUtils.showToast( "customer key is absent ", activity);return}
            newMap= FireModelConverter.toMap(data)
        } else if(data is CallGrantPrepaidReq){
            funcName=CloudFunctionName.onCallGrantPrepaid
            gpdrData=data as CallGrantPrepaidReq
            if (gpdrData.salon_key.isNullOrBlank()) { ViewUtils.showToast("Salon key is absent ", activity);return}
            if (gpdrData.author_employee_key.isNullOrEmpty()) {ViewUtils.showToast( "employee_key key is absent ", activity);return}
            if (gpdrData.customer_key.isNullOrEmpty()) { ViewUtils.showToast( "customer key is absent ", activity);return}
            newMap= FireModelConverter.toMap(data)
        }


        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }
        // CallGrantListener also receives the original request object, so it can tell which kind
        // of grant completed. The name travels in a Ref.ObjectRef holder, as in callAppFeedList.
        callFunction(newMap, funcName).addOnCompleteListener( CallGrantListener(view, Ref.ObjectRef<CloudFunctionName>().apply { element = funcName }, activity, data, funcCallback) )
    }

    /**
     * Requires salon key, author employee key and customer key. The annotation and fund amount are
     * logged but not checked.
     */
    fun callModifyFund(activity: AppCompatActivity, view: View?, data: CallModifyFundReq, funcCallback: ResultCallback) {
        val funcName = CloudFunctionName.onCallModifyFund
        val newMap = HashMap<String, Any>()

        LogUtils.log("modifyFundFunc() : " + data.annotation + " -> " + data.fund + " : employee: " + data.author_employee_key + " -> customer : " + data.customer_key)
        if (data.salon_key.isNullOrBlank()) {       ViewUtils.showToast( "Salon key is absent ", activity);return}
        if (data.author_employee_key.isNullOrEmpty()) {ViewUtils.showToast( "employee_key key is absent ", activity);return}
        if (data.customer_key.isNullOrEmpty()) { ViewUtils.showToast( "customer key is absent ", activity);return}

        val map= FireModelConverter.toMap(data)

        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }

        // ModifyFundListener gets no function name, only the view, activity and callback.
        callFunction(map,funcName).addOnCompleteListener(ModifyFundListener(view, activity, funcCallback) )
    }

    /**
     * Requires salon_key, author_employee_key and checkout_key. The progress view appears only
     * after all three pass.
     */
    fun callDeleteCheckout(activity: AppCompatActivity, view: View?, data: CallDeleteCheckoutReq, funcCallback: ResultCallback) {
       val funcName=CloudFunctionName.onCallDeleteCheckout
        var newMap= HashMap<String, Any>()

        LogUtils.log("deleteCheckoutFunc() : salon_key: "+data.salon_key+" checkout_key: "+data.checkout_key+" author_employee_key:"+data.author_employee_key+" ")
            if (data.salon_key.isNullOrBlank()) {ViewUtils.showToast( "salon_key is absent ", activity);return}
            if (data.author_employee_key.isNullOrEmpty()) {
                ViewUtils.showToast( "author_employee_key is absent ", activity);return}
            if (data.checkout_key.isNullOrEmpty()) {
               ViewUtils.showToast( "checkout_key is absent ", activity);return }

            newMap= FireModelConverter.toMap(data)

             functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }
        callFunction(newMap,funcName) .addOnCompleteListener(DeleteCheckoutListener(view, funcName, activity, funcCallback) )


    }

    /**
     * The mode decides both the function and the request type that data is cast to. With
     * ticketList, data must be a CallWriteSalonTicketMenuReq and goes to
     * onCallWriteSalonTicketMenu. A data object of the other type fails the as cast with a
     * ClassCastException.
     */
    fun callWriteSalonMenu(activity: AppCompatActivity, view: View?, isTicketOrPrepaid: TicketListMode, data: Any, funcCallback: ResultCallback) {
        var funcName=CloudFunctionName.onCallWriteSalonTicketMenu
        var newMap=HashMap<String, Any>()
        LogUtils.log("updateSalonTicketPrepaidMenuFunc() : "+isTicketOrPrepaid.name)
        if(isTicketOrPrepaid==TicketListMode.ticketList){
            var mapModel=data as CallWriteSalonTicketMenuReq
            if (mapModel.salon_key.isNullOrBlank()) {
                ViewUtils.showToast( "Salon key is absent ", activity);return}
            newMap= FireModelConverter.toMap(mapModel)
            LogUtils.log("updateSalonTicketPrepaidMenuFunc() : ticketList : "+mapModel.request_type+" ")
        }else if(isTicketOrPrepaid==TicketListMode.prepaidList){
            funcName=CloudFunctionName.onCallWriteSalonPrepaidMenu
            var mapModel=data as CallWriteSalonPrepaidMenuReq
            if (mapModel.salon_key.isNullOrBlank()) {
                ViewUtils.showToast( "Salon key is absent ", activity);return}
            newMap= FireModelConverter.toMap(mapModel)
            LogUtils.log("updateSalonTicketPrepaidMenuFunc() : prepaidList : "+mapModel.request_type+" ")
        }

        functions = FirebaseFunctions.getInstance()
        if (view != null) { ViewUtils.setViewVisibilityAnimated(view, true, true) }
        callFunction(newMap, funcName)
            .addOnCompleteListener(MenuWriteListener(view, activity, isTicketOrPrepaid, funcCallback))
    }

    /**
     * Only the type field is required. The salon key is logged but not checked, so a request
     * without one is still sent.
     */
    fun callWriteCampaignQueryLog(activity: AppCompatActivity, view: View?, data: CampaignQueryLog, funcCallback: ResultCallback) {
        var content = CampaignQueryLog()
        var funcName=CloudFunctionName.onCallWriteCampaignQueryLog
        val newMap= HashMap<String, Any>()

        LogUtils.log("FirebaseFunction : " + funcName.name + " type : " + data.type + " salon_key : " + data.salon_key)

        if (data.type.isNullOrBlank()) {
            ViewUtils.showToast( "type is absent ", activity);return}

        content= data

        functions = FirebaseFunctions.getInstance()
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, true, true) }
        callFunction( FireModelConverter.toMap(content),funcName ).addOnCompleteListener( CampaignLogListener(view, activity, funcCallback) )
    }

    /**
     * Requires salon key, author employee key and customer key. request_type and annotation are
     * logged only.
     */
    fun callWritePrepaid(activity: AppCompatActivity, view: View?, data: CallWritePrepaidReq, funcCallback: ResultCallback) {
        val funcName= CloudFunctionName.onCallWritePrepaid
       val newMap= HashMap<String, Any>()

        LogUtils.log("modifyFundFunc() : "+data.request_type+" : " + data.annotation + " -> employee: " + data.author_employee_key + " -> customer : " + data.customer_key)
            if (data.salon_key.isNullOrBlank()) { ViewUtils.showToast("Salon key is absent ", activity);return}
            if (data.author_employee_key.isNullOrEmpty()) {ViewUtils.showToast( "employee_key key is absent ", activity);return}
            if (data.customer_key.isNullOrEmpty()) {
                ViewUtils.showToast( "customer key is absent ", activity);return}

            val map= FireModelConverter.toMap(data)

            functions = FirebaseFunctions.getInstance()
        if (view != null) { ViewUtils.setViewVisibilityAnimated(view, true, true) }
        // CallFuncListener receives the function name with the view, activity and callback.
        callFunction( map, funcName ).addOnCompleteListener(CallFuncListener(view, funcName, activity, funcCallback) )
    }

    /**
     * Adds ticket_key to the three keys the prepaid path requires, checking salon, employee,
     * customer and then ticket key in that order.
     */
    fun callWriteTicket(activity: AppCompatActivity, view: View?, data: CallWriteTicketReq, funcCallback: ResultCallback) {
        val funcName= CloudFunctionName.onCallWriteTicket

        val newMap= HashMap<String, Any>()

        LogUtils.log("writeTicketFunc() : "+data.request_type+" : " + data.annotation + " -> employee: " + data.author_employee_key + " -> customer : " + data.customer_key)
            if (data.salon_key.isNullOrBlank()) {ViewUtils.showToast("Salon key is absent ", activity);return}
            if (data.author_employee_key.isNullOrEmpty()) {  ViewUtils.showToast( "employee_key key is absent ", activity);return}
            if (data.customer_key.isNullOrEmpty()) {ViewUtils.showToast( "customer key is absent ", activity);return}
            if (data.ticket_key.isNullOrEmpty()) {ViewUtils.showToast( "ticket key is absent ", activity); return}

            val map= FireModelConverter.toMap(data)

            functions = FirebaseFunctions.getInstance()
            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, true, true) }
            // Completion goes to ModifyFundListener2 with an explicit Any type argument, not to
            // ModifyFundListener.
            callFunction(map,funcName).addOnCompleteListener(ModifyFundListener2<Any>(view, activity, funcCallback))
    }
}
