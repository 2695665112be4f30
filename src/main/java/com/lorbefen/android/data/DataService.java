/*
 * Hands out Firebase Realtime Database references for a salon app, spread over the default
 * database and eight more databases whose URLs depend on the build type. A static block captures
 * the signed-in uid and the current salon and employee keys once, when the class loads. The
 * constructor opens the databases, which are static and so shared by every instance, and caches
 * the top-level references in instance fields. The accessor methods then walk from a cached root
 * or node down through validChild, one key at a time, and return null as soon as a link is missing
 * or a key fails validation. The many alias methods forward to those accessors.
 */
package com.lorbefen.android.data;

import com.lorbefen.android.App;
import com.lorbefen.android.utils.ChannelType;
import com.lorbefen.android.utils.Logger;
import com.lorbefen.android.utils.MessageType;
import com.lorbefen.android.utils.ServiceParam;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public final class DataService {
    /**
     * Shared by all instances because it is static. The first constructor call sets it, and later
     * calls reuse it. Null until a DataService has been built.
     */
    private static FirebaseDatabase defaultDatabase;

    /**
     * Like the other static databases below, this is opened from a URL that holds the dev or prod
     * prefix, and only once per process. After the first instance, later instances reuse whichever
     * URL was chosen first.
     */
    private static FirebaseDatabase constantDatabase;

    private static FirebaseDatabase discoverDatabase;

    private static FirebaseDatabase scoreDatabase;

    private static FirebaseDatabase statDatabase;

    private static FirebaseDatabase activityDatabase;

    private static FirebaseDatabase logDatabase;

    private static FirebaseDatabase constraintDatabase;

    private static FirebaseDatabase paymentDatabase;

    /**
     * Filled once by the static block. It never holds null, because a missing user or uid falls
     * back to the placeholder string there.
     */
    private static String currentUid;

    /**
     * A copy of App's current salon key, taken when the class loads. It does not follow later
     * salon switches. The accessors that need the current salon read App again on each call.
     */
    private static String currentSalonKey;

    /**
     * A copy of App's current employee key, taken when the class loads and not refreshed
     * afterwards.
     */
    private static String currentEmployeeKey;

    /**
     * Path segments joined by the accessors. For example, salonsNode, then a salon key, then
     * settingNode gives salons/{salonKey}/setting in the default database.
     */
    private String usersNode = "users";

    private String salonNode = "salon";

    private String salonsNode = "salons";

    private String userEmployeeMembershipsNode = "user_employee_memberships";

    private String userCustomerMembershipsNode = "user_customer_memberships";

    private String salonEmployeesNode = "salon_employees";

    private String salonCustomersNode = "salon_customers";

    private String allServiceTypesNode = "all_service_types";

    private String salonServicesNode = "salon_services";

    private String salonDiscountsNode = "salon_discounts";

    private String salonTipsNode = "salon_tips";

    private String salonTaxsNode = "salon_taxs";

    private String settingNode = "setting";

    private String salonEmployeeInvitationsNode = "salon_employee_invitations";

    private String eventsNode = "events";

    private String salonEventsNode = "salon_events";

    private String employeeEventsNode = "employee_events";

    private String customerEventsNode = "customer_events";

    private String eventLogsNode = "event_logs";

    private String employeeNotificationFeedsNode = "employee_notification_feeds";

    private String notificationRequestsNode = "notification_requests";

    private String salonCheckoutsNode = "salon_checkouts";

    private String memosNode = "memos";

    private String employeeMemosNode = "employee_memos";

    private String systemNode = "system";

    private String employeeUnreadNotiCountNode = "employee_unread_noti_count";

    private String employeeBlockTopicNotiTypesNode = "employee_block_topic_noti_types";

    private String smsRequestsNode = "sms_requests";

    private String failedSmsRequestsNode = "failed_sms_requests";

    private String paymentTypesNode = "payment_types";

    private String expertsNode = "experts";

    private String createSalonPermissionsNode = "create_salon_permissions";

    private String employeeBreaktimesNode = "employee_breaktimes";

    private String employeeSettingsNode = "employee_settings";

    private String todayCardsNode = "today_cards";

    private String presetMessageCardsNode = "preset_message_cards";

    private String employeeActionItemsNode = "employee_action_items";

    private String contextActionItemsNode = "context_action_items";

    private String localizedActionItemsNode = "localized_action_items";

    private String salesNode = "sales";

    private String salonSalesNode = "salon_sales";

    private String employeeSalesNode = "employee_sales";

    private String customerSalesNode = "customer_sales";

    private String salonVisitStampsNode = "salon_visit_stamps";

    private String employeeVisitStampsNode = "employee_visit_stamps";

    private String adminVisitStampsNode = "admin_visit_stamps";

    private String employeeAlarmsNode = "employee_alarms";

    private String joinSalonNamesNode = "join_salon_names";

    private String receiptsNode = "receipts";

    private String salonAppNoticeLinksNode = "salon_app_notice_links";

    private String salonScoresNode = "salon_scores";

    private String alarmSettingTypesNode = "alarm_setting_types";

    private String activitySendLogAuthLinkNode = "activity_send_log_auth_link";

    private String salonMissionAuthLinkNode = "salon_mission_auth_link";

    private String salonAlarmsNode = "salon_alarms";

    private String employeeCheckoutSumsNode = "employee_checkout_sums";

    private String salonCheckoutSumsNode = "salon_checkout_sums";

    private String monthNode = "month";

    private String weekNode = "week";

    private String dayNode = "day";

    private String salonMonthCheckoutRanksNode = "salon_month_checkout_ranks";

    private String employeeMonthCheckoutRanksNode = "employee_month_checkout_ranks";

    private String alarmProfileSettingTypesNode = "alarm_profile_setting_types";

    private String salonAlarmSettingsNode = "salon_alarm_settings";

    private String integratedProfileThumbsNode = "integrated_profile_thumbs";

    private String employeeOneTimePopCardNode = "employee_one_time_pop_card";

    private String salonTicketMenusNode = "salon_ticket_menus";

    private String salonCustomerTicketsNode = "salon_customer_tickets";

    private String salonPrepaidMenusNode = "salon_prepaid_menus";

    private String salonCustomerPrepaidsNode = "salon_customer_prepaids";

    private String salonProductsNode = "salon_products";

    private String prepaidLogsNode = "prepaid_logs";

    private String ticketLogsNode = "ticket_logs";

    private String fundLogsNode = "fund_logs";

    private String campaignLogsNode = "campaign_logs";

    private String betaInvitationNode = "beta_invitation";

    private String employeeExternalAlarmSettingsNode = "employee_external_alarm_settings";

    private String upcommingFeatureMsgNode = "upcomming_feature_msg";

    private String feedsNode = "feeds";

    private String betaNode = "beta";

    private String betaSalonKeysNode = "beta_salon_keys";

    private String employeePermissionsNode = "employee_permissions";

    private String salonSubscribeAccountDisplayNode = "salon_subscribe_account_display";

    /**
     * Cached node references, set in the constructor. They are null when the database behind them
     * could not be reached through its root field, and each accessor that starts from one checks
     * it first.
     */
    private DatabaseReference salonTicketMenusRef;

    private DatabaseReference salonCustomerTicketsRef;

    private DatabaseReference salonPrepaidMenusRef;

    private DatabaseReference salonCustomerPrepaidsRef;

    private DatabaseReference prepaidLogsRef;

    private DatabaseReference ticketLogsRef;

    private DatabaseReference fundLogsRef;

    private DatabaseReference employeeExternalAlarmSettingsRef;

    private DatabaseReference upcommingFeatureMsgRef;

    private DatabaseReference employeeOneTimePopCardRef;

    /**
     * Root of the default database. Almost every per-key accessor starts here, so while it is null
     * those accessors all return null.
     */
    private DatabaseReference rootRef;

    /**
     * Root of the constant database. The system, action-item, preset-card and feature-message
     * nodes hang under it.
     */
    private DatabaseReference constantRef;

    private DatabaseReference discoverRef;

    /**
     * Root of the stat database, under which the checkout sums and the month rank nodes are built.
     */
    private DatabaseReference statRef;

    /**
     * Root of the activity database. It holds the salon alarm settings and the employee external
     * alarm settings.
     */
    private DatabaseReference activityRef;

    private DatabaseReference logRef;

    private DatabaseReference constraintRef;

    private DatabaseReference paymentRef;

    private DatabaseReference salonEmployeesRef;

    private DatabaseReference salonCustomersRef;

    private DatabaseReference allServiceTypesRef;

    private DatabaseReference customerEventsRef;

    private DatabaseReference memosRef;

    private DatabaseReference eventsRef;

    private DatabaseReference eventLogsRef;

    /**
     * The constant/system node. Several getters and aliases return it as it is, and expertsRef
     * descends from it.
     */
    private DatabaseReference systemRef;

    private DatabaseReference presetMessageCardsRef;

    private DatabaseReference joinSalonNamesRef;

    private DatabaseReference receiptsRef;

    private DatabaseReference salonServicesRef;

    private DatabaseReference salonDiscountsRef;

    private DatabaseReference salonAppNoticeLinksRef;

    private DatabaseReference salonScoresRef;

    private DatabaseReference employeePermissionsRef;

    private DatabaseReference alarmProfileSettingTypesRef;

    private DatabaseReference salonAlarmSettingsRef;

    private DatabaseReference activitySendLogAuthLinkRef;

    private DatabaseReference salonMissionAuthLinkRef;

    /** The default database root, as Kotlin callers read it. */
    public final DatabaseReference REF_ROOT;

    static {
        // Runs once, when the class is first used and before any constructor. The values it reads
        // are therefore fixed for the life of the process.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        String uid;
        // The uid is assigned inside the condition, so the second test only runs when a user is
        // present. Either a null user or a null uid leads to the placeholder.
        if (user == null || (uid = user.getUid()) == null) {
            uid = "errorUid";
        }
        currentUid = uid;
        // App must already hold a salon and an employee when this class loads. A null from
        // getCurrentSalonPair() or getCurrentEmployee() throws here, and the class then fails to initialize.
        currentSalonKey = App.Companion.getCurrentSalonPair().getKey();
        currentEmployeeKey = App.Companion.getCurrentEmployee().getKey();
    }

    /**
     * Runs in three stages. First it looks up per-key paths, then it opens the databases and
     * caches their top-level nodes, and then it sets the cached node references again from the
     * now-open roots. The fields that the getters return are the ones assigned in the last stage.
     */
    public DataService() {
        // The database references are not set up yet at this point, so these lookups yield null.
        if (rootRef != null) {
            DatabaseReference salons = validChild(rootRef, salonsNode);
            if (salons != null) {
                validChild(salons, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonEmployees = validChild(rootRef, salonEmployeesNode);
            if (salonEmployees != null) {
                DatabaseReference salonEmployeesOfSalon = validChild(salonEmployees, currentSalonKey);
                if (salonEmployeesOfSalon != null) {
                    validChild(salonEmployeesOfSalon, currentEmployeeKey);
                }
            }
        }
        if (rootRef != null) {
            DatabaseReference userEmployeeMemberships = validChild(rootRef, userEmployeeMembershipsNode);
            if (userEmployeeMemberships != null) {
                validChild(userEmployeeMemberships, currentUid);
            }
        }
        if (rootRef != null) {
            DatabaseReference userCustomerMemberships = validChild(rootRef, userCustomerMembershipsNode);
            if (userCustomerMemberships != null) {
                validChild(userCustomerMemberships, currentUid);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonEmployees = validChild(rootRef, salonEmployeesNode);
            if (salonEmployees != null) {
                validChild(salonEmployees, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonCustomers = validChild(rootRef, salonCustomersNode);
            if (salonCustomers != null) {
                validChild(salonCustomers, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonServices = validChild(rootRef, salonServicesNode);
            if (salonServices != null) {
                validChild(salonServices, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonDiscounts = validChild(rootRef, salonDiscountsNode);
            if (salonDiscounts != null) {
                validChild(salonDiscounts, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonTips = validChild(rootRef, salonTipsNode);
            if (salonTips != null) {
                validChild(salonTips, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonTaxs = validChild(rootRef, salonTaxsNode);
            if (salonTaxs != null) {
                validChild(salonTaxs, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonEvents = validChild(rootRef, salonEventsNode);
            if (salonEvents != null) {
                validChild(salonEvents, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference employeeMemos = validChild(rootRef, employeeMemosNode);
            if (employeeMemos != null) {
                validChild(employeeMemos, currentEmployeeKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference salonVisitStamps = validChild(rootRef, salonVisitStampsNode);
            if (salonVisitStamps != null) {
                validChild(salonVisitStamps, currentSalonKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference employeeVisitStamps = validChild(rootRef, employeeVisitStampsNode);
            if (employeeVisitStamps != null) {
                validChild(employeeVisitStamps, currentEmployeeKey);
            }
        }
        if (rootRef != null) {
            DatabaseReference adminVisitStamps = validChild(rootRef, adminVisitStampsNode);
            if (adminVisitStamps != null) {
                validChild(adminVisitStamps, currentUid);
            }
        }
        if (rootRef != null) {
            DatabaseReference employeeAlarms = validChild(rootRef, employeeAlarmsNode);
            if (employeeAlarms != null) {
                validChild(employeeAlarms, currentEmployeeKey);
            }
        }
        if (statRef != null) {
            validChild(statRef, employeeCheckoutSumsNode);
        }
        if (statRef != null) {
            validChild(statRef, employeeCheckoutSumsNode);
        }
        salonTicketMenusRef = rootRef != null ? validChild(rootRef, salonTicketMenusNode) : null;
        salonCustomerTicketsRef = rootRef != null ? validChild(rootRef, salonCustomerTicketsNode) : null;
        salonPrepaidMenusRef = rootRef != null ? validChild(rootRef, salonPrepaidMenusNode) : null;
        salonCustomerPrepaidsRef = rootRef != null ? validChild(rootRef, salonCustomerPrepaidsNode) : null;
        if (rootRef != null) {
            validChild(rootRef, salonProductsNode);
        }
        prepaidLogsRef = rootRef != null ? validChild(rootRef, prepaidLogsNode) : null;
        ticketLogsRef = rootRef != null ? validChild(rootRef, ticketLogsNode) : null;
        fundLogsRef = rootRef != null ? validChild(rootRef, fundLogsNode) : null;
        employeeExternalAlarmSettingsRef = activityRef != null ? validChild(activityRef, employeeExternalAlarmSettingsNode) : null;
        upcommingFeatureMsgRef = constantRef != null ? validChild(constantRef, upcommingFeatureMsgNode) : null;
        if (logRef != null) {
            DatabaseReference campaignLogs = validChild(logRef, campaignLogsNode);
            if (campaignLogs != null) {
                validChild(campaignLogs, betaInvitationNode);
            }
        }
        employeeOneTimePopCardRef = constantRef;

        // Development and production builds use separate database projects.
        String projectPrefix;
        // The build flag picks one prefix, and that prefix goes into all eight database URLs
        // below. A dev build therefore never opens a prod database, and a prod build never opens a
        // dev one.
        if (App.Companion.isDevBuild()) {
            projectPrefix = "sample-dev-";
        } else {
            projectPrefix = "sample-prod-";
        }
        // Each URL is the scheme, then the prefix, then the database's own name, then the shared
        // host. Only the middle name differs between the eight URLs.
        String constantUrl = "https://" + projectPrefix + "constant.firebaseio.example/";
        String discoverUrl = "https://" + projectPrefix + "discover.firebaseio.example/";
        String scoreUrl = "https://" + projectPrefix + "score.firebaseio.example/";
        String statUrl = "https://" + projectPrefix + "stat.firebaseio.example/";
        String activityUrl = "https://" + projectPrefix + "activity.firebaseio.example/";
        String logUrl = "https://" + projectPrefix + "log.firebaseio.example/";
        String constraintUrl = "https://" + projectPrefix + "constraint.firebaseio.example/";
        String paymentUrl = "https://" + projectPrefix + "payment.firebaseio.example/";

        // The null check keeps one FirebaseDatabase per role across all instances. Fetching a
        // second instance for the same database is thereby avoided.
        if (defaultDatabase == null) {
            defaultDatabase = FirebaseDatabase.getInstance();
        }
        // From here on rootRef is set, so the accessors that start at the default root can build
        // paths.
        rootRef = defaultDatabase != null ? defaultDatabase.getReference() : null;

        if (constantDatabase == null) {
            constantDatabase = FirebaseDatabase.getInstance(constantUrl);
        }
        constantRef = constantDatabase != null ? constantDatabase.getReference() : null;

        if (discoverDatabase == null) {
            discoverDatabase = FirebaseDatabase.getInstance(discoverUrl);
        }
        discoverRef = discoverDatabase != null ? discoverDatabase.getReference() : null;

        if (scoreDatabase == null) {
            scoreDatabase = FirebaseDatabase.getInstance(scoreUrl);
        }
        if (scoreDatabase != null) {
            scoreDatabase.getReference();
        }

        if (statDatabase == null) {
            statDatabase = FirebaseDatabase.getInstance(statUrl);
        }
        statRef = statDatabase != null ? statDatabase.getReference() : null;

        if (activityDatabase == null) {
            activityDatabase = FirebaseDatabase.getInstance(activityUrl);
        }
        activityRef = activityDatabase != null ? activityDatabase.getReference() : null;

        if (logDatabase == null) {
            logDatabase = FirebaseDatabase.getInstance(logUrl);
        }
        logRef = logDatabase != null ? logDatabase.getReference() : null;

        if (constraintDatabase == null) {
            constraintDatabase = FirebaseDatabase.getInstance(constraintUrl);
        }
        constraintRef = constraintDatabase != null ? constraintDatabase.getReference() : null;

        if (paymentDatabase == null) {
            paymentDatabase = FirebaseDatabase.getInstance(paymentUrl);
        }
        paymentRef = paymentDatabase != null ? paymentDatabase.getReference() : null;

        if (rootRef != null) {
            rootRef.child(usersNode);
        }
        if (rootRef != null) {
            rootRef.child(salonsNode);
        }
        // salon_employees at the top of the default database. A child call is used here rather
        // than validChild, because the node name is a fixed constant.
        salonEmployeesRef = rootRef != null ? rootRef.child(salonEmployeesNode) : null;
        salonCustomersRef = rootRef != null ? rootRef.child(salonCustomersNode) : null;
        DatabaseReference constantSystem;
        // The system child is computed inside the condition, and all_service_types is taken under
        // it. The result is the path constant/system/all_service_types.
        if (constantRef != null && (constantSystem = constantRef.child(systemNode)) != null) {
            allServiceTypesRef = constantSystem.child(allServiceTypesNode);
        } else {
            allServiceTypesRef = null;
        }
        customerEventsRef = rootRef != null ? rootRef.child(customerEventsNode) : null;
        memosRef = rootRef != null ? rootRef.child(memosNode) : null;
        eventsRef = rootRef != null ? rootRef.child(eventsNode) : null;
        eventLogsRef = rootRef != null ? rootRef.child(eventLogsNode) : null;
        if (rootRef != null) {
            rootRef.child(notificationRequestsNode);
        }
        if (rootRef != null) {
            rootRef.child(smsRequestsNode);
        }
        if (rootRef != null) {
            rootRef.child(failedSmsRequestsNode);
        }
        if (constantRef != null) {
            DatabaseReference system = constantRef.child(systemNode);
            if (system != null) {
                system.child(paymentTypesNode);
            }
        }
        // systemRef becomes constant/system. Any accessor built on it returns null only when
        // constantRef was null.
        systemRef = constantRef != null ? constantRef.child(systemNode) : null;
        if (constantRef != null) {
            DatabaseReference system = constantRef.child(systemNode);
            if (system != null) {
                system.child(expertsNode);
            }
        }
        if (rootRef != null) {
            rootRef.child(createSalonPermissionsNode);
        }
        if (constantRef != null) {
            constantRef.child(todayCardsNode);
        }
        presetMessageCardsRef = constantRef != null ? constantRef.child(presetMessageCardsNode) : null;
        // join_salon_names lives in the discover database, not in the default one.
        joinSalonNamesRef = discoverRef != null ? discoverRef.child(joinSalonNamesNode) : null;
        receiptsRef = rootRef != null ? rootRef.child(receiptsNode) : null;
        salonServicesRef = rootRef != null ? rootRef.child(salonServicesNode) : null;
        salonDiscountsRef = rootRef != null ? rootRef.child(salonDiscountsNode) : null;
        salonAppNoticeLinksRef = rootRef != null ? rootRef.child(salonAppNoticeLinksNode) : null;
        salonScoresRef = rootRef != null ? rootRef.child(salonScoresNode) : null;
        if (constantRef != null) {
            constantRef.child(betaNode);
        }
        if (constantRef != null) {
            constantRef.child(betaSalonKeysNode);
        }
        // Permissions come from the constraint database, at constraint/employee_permissions. The
        // employee key is appended later, in employeePermissionRef.
        employeePermissionsRef = constraintRef != null ? constraintRef.child(employeePermissionsNode) : null;
        alarmProfileSettingTypesRef = constantRef != null ? constantRef.child(alarmProfileSettingTypesNode) : null;
        // The alarm settings node is in the activity database. integratedProfileThumbsRef appends
        // the current salon key to it on each call.
        salonAlarmSettingsRef = activityRef != null ? activityRef.child(salonAlarmSettingsNode) : null;
        DatabaseReference activitySystem;
        // activity_send_log_auth_link sits under constant/system, even though the variable is
        // named for activity. The path is constant/system/activity_send_log_auth_link.
        if (constantRef != null && (activitySystem = constantRef.child(systemNode)) != null) {
            activitySendLogAuthLinkRef = activitySystem.child(activitySendLogAuthLinkNode);
        } else {
            activitySendLogAuthLinkRef = null;
        }
        DatabaseReference missionSystem;
        if (constantRef != null && (missionSystem = constantRef.child(systemNode)) != null) {
            salonMissionAuthLinkRef = missionSystem.child(salonMissionAuthLinkNode);
        } else {
            salonMissionAuthLinkRef = null;
        }
        // These reassignments run after rootRef, activityRef, constantRef and logRef have been
        // set. The values stored here are the ones that fundLogRef, ticketLogRef, prepaidLogRef
        // and the ticket and prepaid accessors read.
        salonTicketMenusRef = rootRef != null ? validChild(rootRef, salonTicketMenusNode) : null;
        salonCustomerTicketsRef = rootRef != null ? validChild(rootRef, salonCustomerTicketsNode) : null;
        salonPrepaidMenusRef = rootRef != null ? validChild(rootRef, salonPrepaidMenusNode) : null;
        salonCustomerPrepaidsRef = rootRef != null ? validChild(rootRef, salonCustomerPrepaidsNode) : null;
        if (rootRef != null) {
            validChild(rootRef, salonProductsNode);
        }
        prepaidLogsRef = rootRef != null ? validChild(rootRef, prepaidLogsNode) : null;
        ticketLogsRef = rootRef != null ? validChild(rootRef, ticketLogsNode) : null;
        fundLogsRef = rootRef != null ? validChild(rootRef, fundLogsNode) : null;
        employeeExternalAlarmSettingsRef = activityRef != null ? validChild(activityRef, employeeExternalAlarmSettingsNode) : null;
        upcommingFeatureMsgRef = constantRef != null ? validChild(constantRef, upcommingFeatureMsgNode) : null;
        if (logRef != null) {
            DatabaseReference campaignLogs = validChild(logRef, campaignLogsNode);
            if (campaignLogs != null) {
                validChild(campaignLogs, betaInvitationNode);
            }
        }
        if (constantRef != null) {
            validChild(constantRef, feedsNode);
        }
        // The pop card node ends at constant/employee_one_time_pop_card. It is null only when
        // constantRef is null.
        employeeOneTimePopCardRef = constantRef != null ? validChild(constantRef, employeeOneTimePopCardNode) : null;
        // REF_ROOT is final, so it must be assigned exactly once in the constructor. It gets the
        // same root the getters return.
        REF_ROOT = rootRef;
    }

    /**
     * Path: employee_unread_noti_count/{employeeKey} in the default database. An empty key, or one
     * that holds a forbidden character, gives null.
     */
    public final DatabaseReference employeeUnreadNotiCountRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference unreadCounts = validChild(rootRef, employeeUnreadNotiCountNode);
            if (unreadCounts != null) {
                return validChild(unreadCounts, employeeKey);
            }
        }
        return null;
    }

    /**
     * Path: salon_employees/{salonKey}. It does not use the cached salonEmployeesRef but rebuilds
     * the node from rootRef.
     */
    public final DatabaseReference salonEmployeesRef(String salonKey) {
        if (rootRef != null) {
            DatabaseReference salonEmployees = validChild(rootRef, salonEmployeesNode);
            if (salonEmployees != null) {
                return validChild(salonEmployees, salonKey);
            }
        }
        return null;
    }

    /**
     * Path: events/{key}, a single event record at the top level of the default database.
     */
    public final DatabaseReference eventRef(String key) {
        if (rootRef != null) {
            DatabaseReference events = validChild(rootRef, eventsNode);
            if (events != null) {
                return validChild(events, key);
            }
        }
        return null;
    }

    /**
     * The cached fund_logs node is read into a local first. The null check and the child call
     * therefore use the same value. Result: fund_logs/{key}.
     */
    public final DatabaseReference fundLogRef(String key) {
        DatabaseReference fundLogs = this.fundLogsRef;
        return fundLogs != null ? validChild(fundLogs, key) : null;
    }

    /**
     * constant/system/activity_send_log_auth_link, or null when the constant database root was
     * null.
     */
    public final DatabaseReference getActivitySendLogAuthLinkRef() {
        return activitySendLogAuthLinkRef;
    }

    /**
     * The customer_events node without a customer key. customerEventRef(customerKey) gives a
     * single customer's child.
     */
    public final DatabaseReference getCustomerEventsRef() {
        return customerEventsRef;
    }

    public final DatabaseReference getEventsRef() {
        return eventsRef;
    }

    public final DatabaseReference getEventLogsRef() {
        return eventLogsRef;
    }

    public final DatabaseReference getMemosRef() {
        return memosRef;
    }

    /**
     * The default database root. The aliases further down, such as getREF_ROOT, rootRefGetter,
     * getDatabaseReference and rootReference, return this same field.
     */
    public final DatabaseReference getRootRef() {
        return rootRef;
    }

    public final DatabaseReference getSalonCustomersRef() {
        return salonCustomersRef;
    }

    public final DatabaseReference getSalonEmployeesRef() {
        return salonEmployeesRef;
    }

    public final DatabaseReference getSalonMissionAuthLinkRef() {
        return salonMissionAuthLinkRef;
    }

    public final DatabaseReference getJoinSalonNamesRef() {
        return joinSalonNamesRef;
    }

    /**
     * constant/system/all_service_types. getServiceTypesRef, allServiceTypesGetter and
     * getAllServiceTypesRootRef return the same field.
     */
    public final DatabaseReference getAllServiceTypesRef() {
        return allServiceTypesRef;
    }

    public final DatabaseReference getSystemRef() {
        return systemRef;
    }

    /**
     * Path: constant/localized_action_items/{locale}/{actionItemKey}. For locale "en" and key
     * "k1", the result ends in localized_action_items/en/k1. A bad or empty value in either
     * argument gives null.
     */
    public final DatabaseReference localizedActionItemRef(String locale, String actionItemKey) {
        if (constantRef != null) {
            DatabaseReference localizedItems = validChild(constantRef, localizedActionItemsNode);
            if (localizedItems != null) {
                DatabaseReference itemsOfLocale = validChild(localizedItems, locale);
                if (itemsOfLocale != null) {
                    return validChild(itemsOfLocale, actionItemKey);
                }
            }
        }
        return null;
    }

    /**
     * Path: constant/preset_message_cards/{key}, built on the node cached in the constructor.
     */
    public final DatabaseReference presetMessageCardRef(String key) {
        DatabaseReference cards = presetMessageCardsRef;
        return cards != null ? validChild(cards, key) : null;
    }

    public final DatabaseReference memoRef(String key) {
        DatabaseReference memos = memosRef;
        return memos != null ? validChild(memos, key) : null;
    }

    public final DatabaseReference prepaidLogRef(String key) {
        DatabaseReference prepaidLogs = this.prepaidLogsRef;
        return prepaidLogs != null ? validChild(prepaidLogs, key) : null;
    }

    public final DatabaseReference receiptRef(String key) {
        DatabaseReference receipts = receiptsRef;
        return receipts != null ? validChild(receipts, key) : null;
    }

    /**
     * The whole sales node with no key appended. It is built from rootRef on each call rather than
     * cached.
     */
    public final DatabaseReference salesRef() {
        return rootRef != null ? validChild(rootRef, salesNode) : null;
    }

    public final DatabaseReference getAlarmProfileSettingTypesRef() {
        return alarmProfileSettingTypesRef;
    }

    /**
     * Path: activity/salon_alarm_settings/{current salon}/integrated_profile_thumbs. The salon key
     * is read from App on each call, so it follows salon switches. A null current salon pair
     * throws here, before any null check.
     */
    public final DatabaseReference integratedProfileThumbsRef() {
        DatabaseReference alarmSettings = this.salonAlarmSettingsRef;
        if (alarmSettings != null) {
            DatabaseReference salonSettings = validChild(alarmSettings, App.Companion.getCurrentSalonPair().getKey());
            if (salonSettings != null) {
                return salonSettings.child(integratedProfileThumbsNode);
            }
        }
        return null;
    }

    /**
     * Path: salon_alarms/{salonKey} in the default database. The fixed node is taken with child
     * and only the caller's key goes through validChild.
     */
    public final DatabaseReference salonAlarmsRef(String salonKey) {
        if (rootRef != null) {
            DatabaseReference salonAlarms = rootRef.child(salonAlarmsNode);
            if (salonAlarms != null) {
                return validChild(salonAlarms, salonKey);
            }
        }
        return null;
    }

    public final DatabaseReference getSalonAppNoticeLinksRef() {
        return salonAppNoticeLinksRef;
    }

    /**
     * Path: constant/alarm_setting_types/salon. It takes no key, so it is null only when
     * constantRef is null. The no-argument salonSettingRef forwards here.
     */
    public final DatabaseReference salonAlarmSettingTypesRef() {
        if (constantRef != null) {
            DatabaseReference settingTypes = constantRef.child(alarmSettingTypesNode);
            if (settingTypes != null) {
                return settingTypes.child(salonNode);
            }
        }
        return null;
    }

    /**
     * Path: stat/salon_month_checkout_ranks/{salonKey}/{type name}/{yearMonthID}. The enum
     * constant's name is used as it is, as one path segment. A null type throws from name().
     */
    public final DatabaseReference salonMonthCheckoutRankRef(String salonKey, String yearMonthID, ServiceParam type) {
        if (statRef != null) {
            DatabaseReference ranks = statRef.child(salonMonthCheckoutRanksNode);
            if (ranks != null) {
                DatabaseReference salonRanks = validChild(ranks, salonKey);
                if (salonRanks != null) {
                    DatabaseReference ranksOfType = salonRanks.child(type.name());
                    if (ranksOfType != null) {
                        return validChild(ranksOfType, yearMonthID);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Path: salon_checkouts/{salonKey}/{checkoutKey}. Four aliases below forward here unchanged.
     */
    public final DatabaseReference salonCheckoutRef(String salonKey, String checkoutKey) {
        if (rootRef != null) {
            DatabaseReference checkouts = validChild(rootRef, salonCheckoutsNode);
            if (checkouts != null) {
                DatabaseReference salonCheckouts = validChild(checkouts, salonKey);
                if (salonCheckouts != null) {
                    return validChild(salonCheckouts, checkoutKey);
                }
            }
        }
        return null;
    }

    /**
     * Path: stat/salon_checkout_sums/{salonKey}/day/{yearMonthID}. The day sums are grouped under
     * a month id, so one call covers every day of that month. getRevenueByDate forwards here.
     */
    public final DatabaseReference salonDayCheckoutSumRef(String salonKey, String yearMonthID) {
        if (statRef != null) {
            DatabaseReference sums = statRef.child(salonCheckoutSumsNode);
            if (sums != null) {
                DatabaseReference salonSums = validChild(sums, salonKey);
                if (salonSums != null) {
                    DatabaseReference daySums = salonSums.child(dayNode);
                    if (daySums != null) {
                        return validChild(daySums, yearMonthID);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Path: salon_checkouts/{salonKey}, the parent of the nodes salonCheckoutRef reaches.
     */
    public final DatabaseReference salonCheckoutsRef(String salonKey) {
        if (rootRef != null) {
            DatabaseReference checkouts = validChild(rootRef, salonCheckoutsNode);
            if (checkouts != null) {
                return validChild(checkouts, salonKey);
            }
        }
        return null;
    }

    /**
     * Path: stat/salon_checkout_sums/{salonKey}/month. No month id is appended, so the caller gets
     * every month's sum.
     */
    public final DatabaseReference salonMonthCheckoutSumsRef(String salonKey) {
        if (statRef != null) {
            DatabaseReference sums = statRef.child(salonCheckoutSumsNode);
            if (sums != null) {
                DatabaseReference salonSums = validChild(sums, salonKey);
                if (salonSums != null) {
                    return salonSums.child(monthNode);
                }
            }
        }
        return null;
    }

    /**
     * Only two types map to a key: contextBooklink gives "share_booklink" and contextReceipt gives
     * "share_receipt". presetMessage and myMessage return null at once. Any other type yields "",
     * which validChild rejects, so the result stays null. For contextReceipt and locale "en", the
     * path is constant/context_action_items/en/share_receipt.
     */
    public final DatabaseReference contextActionItemRef(String locale, MessageType type) {
        DatabaseReference result = null;
        if (type == MessageType.presetMessage) {
            return null;
        }
        if (type == MessageType.myMessage) {
            return null;
        }
        String contextKey = type == MessageType.contextBooklink ? "share_booklink" : type == MessageType.contextReceipt ? "share_receipt" : "";
        if (constantRef != null) {
            DatabaseReference contextItems = validChild(constantRef, contextActionItemsNode);
            if (contextItems != null) {
                DatabaseReference itemsOfLocale = validChild(contextItems, locale);
                if (itemsOfLocale != null) {
                    result = validChild(itemsOfLocale, contextKey);
                }
            }
        }
        return result;
    }

    /**
     * Path: stat/salon_checkout_sums/{salonKey}/week/{yearMonthID}. It has the same shape as the
     * day variant, with week in place of day.
     */
    public final DatabaseReference salonWeekCheckoutSumRef(String salonKey, String yearMonthID) {
        if (statRef != null) {
            DatabaseReference sums = statRef.child(salonCheckoutSumsNode);
            if (sums != null) {
                DatabaseReference salonSums = validChild(sums, salonKey);
                if (salonSums != null) {
                    DatabaseReference weekSums = salonSums.child(weekNode);
                    if (weekSums != null) {
                        return validChild(weekSums, yearMonthID);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Path: customer_events/{customerKey}. getEventsTimeRangeQuery uses it for the customer
     * branch.
     */
    public final DatabaseReference customerEventRef(String customerKey) {
        if (rootRef != null) {
            DatabaseReference customerEvents = validChild(rootRef, customerEventsNode);
            if (customerEvents != null) {
                return validChild(customerEvents, customerKey);
            }
        }
        return null;
    }

    /**
     * Path: salon_customer_prepaids/{current salon}/{key}. The salon comes from App on each call,
     * not from the static key. customerPrepaidsRef and getCustomerPrepaidsRef pass a customer key
     * as {key}.
     */
    public final DatabaseReference salonCustomerPrepaidRef(String key) {
        DatabaseReference prepaids = this.salonCustomerPrepaidsRef;
        if (prepaids != null) {
            DatabaseReference salonPrepaids = validChild(prepaids, App.Companion.getCurrentSalonPair().getKey());
            if (salonPrepaids != null) {
                return validChild(salonPrepaids, key);
            }
        }
        return null;
    }

    /**
     * Builds salon_customers/{salonKey}/{customerKey} on top of salonCustomersRef(salonKey). If
     * either key fails validation, the result is null.
     */
    public final DatabaseReference salonCustomerRef(String salonKey, String customerKey) {
        DatabaseReference salonCustomers = salonCustomersRef(salonKey);
        return salonCustomers != null ? validChild(salonCustomers, customerKey) : null;
    }

    /**
     * Path: salon_customer_tickets/{current salon}/{key}, with the salon read from App on each
     * call.
     */
    public final DatabaseReference salonCustomerTicketRef(String key) {
        DatabaseReference tickets = this.salonCustomerTicketsRef;
        if (tickets != null) {
            DatabaseReference salonTickets = validChild(tickets, App.Companion.getCurrentSalonPair().getKey());
            if (salonTickets != null) {
                return validChild(salonTickets, key);
            }
        }
        return null;
    }

    /**
     * Path: customer_sales/{customerKey} in the default database.
     */
    public final DatabaseReference customerSalesRef(String customerKey) {
        if (rootRef != null) {
            DatabaseReference customerSales = validChild(rootRef, customerSalesNode);
            if (customerSales != null) {
                return validChild(customerSales, customerKey);
            }
        }
        return null;
    }

    /**
     * Path: salon_discounts/{salonKey}, built on the cached node. It is null if the constructor
     * left that node null.
     */
    public final DatabaseReference salonDiscountRef(String salonKey) {
        DatabaseReference discounts = salonDiscountsRef;
        return discounts != null ? validChild(discounts, salonKey) : null;
    }

    public final DatabaseReference salonCustomersRef(String salonKey) {
        if (rootRef != null) {
            DatabaseReference salonCustomers = validChild(rootRef, salonCustomersNode);
            if (salonCustomers != null) {
                return validChild(salonCustomers, salonKey);
            }
        }
        return null;
    }

    /**
     * Path: salon_employee_invitations/{key}. This node is not cached, so it is built from rootRef
     * on each call.
     */
    public final DatabaseReference salonEmployeeInvitationRef(String key) {
        if (rootRef != null) {
            DatabaseReference invitations = validChild(rootRef, salonEmployeeInvitationsNode);
            if (invitations != null) {
                return validChild(invitations, key);
            }
        }
        return null;
    }

    public final DatabaseReference employeeActionItemsRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference actionItems = validChild(rootRef, employeeActionItemsNode);
            if (actionItems != null) {
                return validChild(actionItems, employeeKey);
            }
        }
        return null;
    }

    /**
     * Path: salon_events/{salonKey}. It is the fallback branch of getEventsTimeRangeQuery when
     * neither a customer key nor an employee key is given.
     */
    public final DatabaseReference salonEventsRef(String salonKey) {
        if (rootRef != null) {
            DatabaseReference salonEvents = validChild(rootRef, salonEventsNode);
            if (salonEvents != null) {
                return validChild(salonEvents, salonKey);
            }
        }
        return null;
    }

    public final DatabaseReference employeeAlarmsRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference employeeAlarms = validChild(rootRef, employeeAlarmsNode);
            if (employeeAlarms != null) {
                return validChild(employeeAlarms, employeeKey);
            }
        }
        return null;
    }

    /**
     * Path: salon_prepaid_menus/{key}. The aliases getPrepaidMenusRef and prepaidMenuRef pass a
     * salon key as {key}.
     */
    public final DatabaseReference salonPrepaidMenuRef(String key) {
        DatabaseReference prepaidMenus = this.salonPrepaidMenusRef;
        return prepaidMenus != null ? validChild(prepaidMenus, key) : null;
    }

    public final DatabaseReference employeeBlockTopicNotiTypesRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference blockTypes = validChild(rootRef, employeeBlockTopicNotiTypesNode);
            if (blockTypes != null) {
                return validChild(blockTypes, employeeKey);
            }
        }
        return null;
    }

    /**
     * Path: salons/{salonKey}. salonSettingRef appends setting to it.
     */
    public final DatabaseReference salonRef(String salonKey) {
        if (rootRef != null) {
            DatabaseReference salons = validChild(rootRef, salonsNode);
            if (salons != null) {
                return validChild(salons, salonKey);
            }
        }
        return null;
    }

    /**
     * Builds employee_breaktimes/{employeeKey}/{breaktimeKey} through employeeBreaktimesRef. A bad
     * value in either key gives null.
     */
    public final DatabaseReference employeeBreaktimeRef(String employeeKey, String breaktimeKey) {
        DatabaseReference breaktimes = employeeBreaktimesRef(employeeKey);
        return breaktimes != null ? validChild(breaktimes, breaktimeKey) : null;
    }

    public final DatabaseReference salonSalesRef(String salonKey) {
        if (rootRef != null) {
            DatabaseReference salonSales = validChild(rootRef, salonSalesNode);
            if (salonSales != null) {
                return validChild(salonSales, salonKey);
            }
        }
        return null;
    }

    public final DatabaseReference employeeBreaktimesRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference breaktimes = validChild(rootRef, employeeBreaktimesNode);
            if (breaktimes != null) {
                return validChild(breaktimes, employeeKey);
            }
        }
        return null;
    }

    /**
     * Path: salon_scores/{salonKey}, from the node cached in the constructor.
     */
    public final DatabaseReference salonScoreRef(String salonKey) {
        DatabaseReference scores = this.salonScoresRef;
        return scores != null ? validChild(scores, salonKey) : null;
    }

    /**
     * Path: stat/employee_month_checkout_ranks/{employeeKey}/{type name}/{yearMonthID}. This
     * mirrors the salon rank accessor, and a null type throws in the same way.
     */
    public final DatabaseReference employeeMonthCheckoutRankRef(String employeeKey, String yearMonthID, ServiceParam type) {
        if (statRef != null) {
            DatabaseReference ranks = statRef.child(employeeMonthCheckoutRanksNode);
            if (ranks != null) {
                DatabaseReference employeeRanks = validChild(ranks, employeeKey);
                if (employeeRanks != null) {
                    DatabaseReference ranksOfType = employeeRanks.child(type.name());
                    if (ranksOfType != null) {
                        return validChild(ranksOfType, yearMonthID);
                    }
                }
            }
        }
        return null;
    }

    public final DatabaseReference salonServiceRef(String salonKey) {
        DatabaseReference services = salonServicesRef;
        return services != null ? validChild(services, salonKey) : null;
    }

    /**
     * Path: stat/employee_checkout_sums/{employeeKey}/day, with no month id appended.
     */
    public final DatabaseReference employeeDayCheckoutSumsRef(String employeeKey) {
        if (statRef != null) {
            DatabaseReference sums = statRef.child(employeeCheckoutSumsNode);
            if (sums != null) {
                DatabaseReference employeeSums = validChild(sums, employeeKey);
                if (employeeSums != null) {
                    return employeeSums.child(dayNode);
                }
            }
        }
        return null;
    }

    /**
     * Path: salons/{salonKey}/setting. salonNode, getSalonSettingRef and alarmProfileSettingRef
     * all forward here.
     */
    public final DatabaseReference salonSettingRef(String salonKey) {
        DatabaseReference salon = salonRef(salonKey);
        return salon != null ? validChild(salon, settingNode) : null;
    }

    /**
     * Path: stat/employee_checkout_sums/{employeeKey}/day/{yearMonthID}. getEmployeeCheckoutSum
     * forwards here.
     */
    public final DatabaseReference employeeDayCheckoutSumRef(String employeeKey, String yearMonthID) {
        if (statRef != null) {
            DatabaseReference sums = statRef.child(employeeCheckoutSumsNode);
            if (sums != null) {
                DatabaseReference employeeSums = validChild(sums, employeeKey);
                if (employeeSums != null) {
                    DatabaseReference daySums = employeeSums.child(dayNode);
                    if (daySums != null) {
                        return validChild(daySums, yearMonthID);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Path: payment/salon_subscribe_account_display/{current salon}, with the salon key read from
     * App on each call.
     */
    public final DatabaseReference salonSubscribeAccountDisplayRef() {
        if (paymentRef != null) {
            DatabaseReference displays = validChild(paymentRef, salonSubscribeAccountDisplayNode);
            if (displays != null) {
                return validChild(displays, App.Companion.getCurrentSalonPair().getKey());
            }
        }
        return null;
    }

    /**
     * Path: stat/employee_checkout_sums/{employeeKey}/month. getEmployeeCheckoutSumRef forwards
     * here.
     */
    public final DatabaseReference employeeMonthCheckoutSumsRef(String employeeKey) {
        if (statRef != null) {
            DatabaseReference sums = statRef.child(employeeCheckoutSumsNode);
            if (sums != null) {
                DatabaseReference employeeSums = validChild(sums, employeeKey);
                if (employeeSums != null) {
                    return employeeSums.child(monthNode);
                }
            }
        }
        return null;
    }

    /**
     * Path: salon_ticket_menus/{current salon}. getTicketMenusRef and salonTicketMenusGetter
     * return the same result.
     */
    public final DatabaseReference currentSalonTicketMenusRef() {
        DatabaseReference ticketMenus = this.salonTicketMenusRef;
        return ticketMenus != null ? validChild(ticketMenus, App.Companion.getCurrentSalonPair().getKey()) : null;
    }

    public final DatabaseReference employeeWeekCheckoutSumRef(String employeeKey, String yearMonthID) {
        if (statRef != null) {
            DatabaseReference sums = statRef.child(employeeCheckoutSumsNode);
            if (sums != null) {
                DatabaseReference employeeSums = validChild(sums, employeeKey);
                if (employeeSums != null) {
                    DatabaseReference weekSums = employeeSums.child(weekNode);
                    if (weekSums != null) {
                        return validChild(weekSums, yearMonthID);
                    }
                }
            }
        }
        return null;
    }

    public final DatabaseReference getServiceTypesRef() {
        return allServiceTypesRef;
    }

    /**
     * Path: employee_events/{employeeKey}. It is the second choice in getEventsTimeRangeQuery.
     */
    public final DatabaseReference employeeEventsRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference employeeEvents = validChild(rootRef, employeeEventsNode);
            if (employeeEvents != null) {
                return validChild(employeeEvents, employeeKey);
            }
        }
        return null;
    }

    /**
     * Path: constant/system/experts. It relies on systemRef having been set by the constructor.
     */
    public final DatabaseReference expertsRef() {
        DatabaseReference system = systemRef;
        return system != null ? validChild(system, expertsNode) : null;
    }

    /**
     * Path: activity/employee_external_alarm_settings/{employeeKey}/{type name}. The channel
     * enum's name is used as it is, and a null type throws.
     */
    public final DatabaseReference employeeExternalAlarmSettingRef(String employeeKey, ChannelType type) {
        DatabaseReference alarmSettings = this.employeeExternalAlarmSettingsRef;
        if (alarmSettings != null) {
            DatabaseReference employeeSettings = validChild(alarmSettings, employeeKey);
            if (employeeSettings != null) {
                return employeeSettings.child(type.name());
            }
        }
        return null;
    }

    public final DatabaseReference getSystemRootRef() {
        return systemRef;
    }

    /**
     * Path: employee_notification_feeds/{employeeKey} in the default database.
     */
    public final DatabaseReference employeeNotificationFeedsRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference feeds = validChild(rootRef, employeeNotificationFeedsNode);
            if (feeds != null) {
                return validChild(feeds, employeeKey);
            }
        }
        return null;
    }

    public final DatabaseReference ticketLogRef(String key) {
        DatabaseReference ticketLogs = this.ticketLogsRef;
        return ticketLogs != null ? validChild(ticketLogs, key) : null;
    }

    public final DatabaseReference getEmployeeOneTimePopCardRef() {
        return employeeOneTimePopCardRef;
    }

    /**
     * Path: constant/upcomming_feature_msg/{key}. upcommingFeatureMsgChildRef passes a locale as
     * the key.
     */
    public final DatabaseReference upcommingFeatureMsgRef(String key) {
        DatabaseReference featureMsgs = this.upcommingFeatureMsgRef;
        return featureMsgs != null ? validChild(featureMsgs, key) : null;
    }

    /**
     * Keyed by the logged-in employee's key from App, not by the current employee's key. The resolved path, or null,
     * is logged on every call.
     */
    public final DatabaseReference employeePermissionRef() {
        // The employee key comes from App's logged employee. A null logged employee throws at the
        // lookup below.
        DatabaseReference permissions = this.employeePermissionsRef;
        DatabaseReference result;
        if (permissions != null) {
            result = validChild(permissions, App.Companion.getLoggedEmployee().getKey());
        } else {
            result = null;
        }
        // If no path was resolved, string concatenation turns the null into the text "null" in the
        // log line.
        Logger.Companion.log("DataService() : employeePermissionRef() : " + (result != null ? result.toString() : null));
        return result;
    }

    /**
     * Path: user_employee_memberships/{uid}, built on userEmployeeMembershipsRef.
     */
    public final DatabaseReference userEmployeeMembershipRef(String uid) {
        DatabaseReference memberships = userEmployeeMembershipsRef();
        return memberships != null ? validChild(memberships, uid) : null;
    }

    /**
     * Builds salon_employees/{salonKey}/{employeeKey} through salonEmployeesRef(salonKey). Three
     * aliases below forward here.
     */
    public final DatabaseReference salonEmployeeRef(String salonKey, String employeeKey) {
        DatabaseReference salonEmployees = salonEmployeesRef(salonKey);
        return salonEmployees != null ? validChild(salonEmployees, employeeKey) : null;
    }

    public final DatabaseReference userEmployeeMembershipsRef() {
        return rootRef != null ? validChild(rootRef, userEmployeeMembershipsNode) : null;
    }

    public final DatabaseReference employeeSalesRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference employeeSales = validChild(rootRef, employeeSalesNode);
            if (employeeSales != null) {
                return validChild(employeeSales, employeeKey);
            }
        }
        return null;
    }

    /**
     * Returns the child at {@code path}, or null when the path is empty or holds a character
     * that Firebase does not allow in keys.
     */
    public final DatabaseReference validChild(DatabaseReference ref, String path) {
        // A null or zero-length path returns before any character test, so a missing key can never
        // select the parent node itself.
        if (path == null || path.length() == 0) {
            return null;
        }
        // These are the characters Firebase keys may not contain. A slash is not tested, so a key
        // such as "a/b" passes and descends two levels. For example, "k.1" gives null and "salon1"
        // gives ref.child("salon1"). The ref argument is not null-checked, which is why every
        // caller tests its base first.
        if (path.length() != 0 && !path.contains(".") && !path.contains("#") && !path.contains("$")
                && !path.contains("[") && !path.contains("]")) {
            return ref.child(path);
        }
        return null;
    }

    /**
     * Path: employee_settings/{employeeKey}. employeeSettingChildRef forwards here.
     */
    public final DatabaseReference employeeSettingsRef(String employeeKey) {
        if (rootRef != null) {
            DatabaseReference employeeSettings = validChild(rootRef, employeeSettingsNode);
            if (employeeSettings != null) {
                return validChild(employeeSettings, employeeKey);
            }
        }
        return null;
    }

    // The members below are the other names the callers use for the paths above.

    /** The default database root. */
    public final DatabaseReference getREF_ROOT() {
        return rootRef;
    }

    /**
     * Returns the same root as getRootRef. Several names exist so that callers written against any
     * of them resolve the same node.
     */
    public final DatabaseReference rootRefGetter() {
        return rootRef;
    }

    public final DatabaseReference getDatabaseReference() {
        return rootRef;
    }

    public final DatabaseReference rootReference() {
        return rootRef;
    }

    /** constant/system, which holds payment_types, employee_home_domain and the app settings. */
    public final DatabaseReference getGlobalRef() {
        return systemRef;
    }

    /** constant/system, parent of app_suspend_and and youtube_instruction_link. */
    public final DatabaseReference getAppConfigRef() {
        return systemRef;
    }

    /**
     * Like getGlobalRef and getAppConfigRef, this returns constant/system itself and not a child
     * of it.
     */
    public final DatabaseReference getSystemSettingRef() {
        return systemRef;
    }

    public final DatabaseReference systemSettingRef() {
        return systemRef;
    }

    /** salons/{salonKey}/setting, where the workhours are kept. */
    public final DatabaseReference salonNode(String salonKey) {
        return salonSettingRef(salonKey);
    }

    /**
     * getSalonReference, getSalonRef and salonChildRef all return salons/{salonKey}, without the
     * setting child.
     */
    public final DatabaseReference getSalonReference(String salonKey) {
        return salonRef(salonKey);
    }

    public final DatabaseReference getSalonRef(String salonKey) {
        return salonRef(salonKey);
    }

    public final DatabaseReference salonChildRef(String salonKey) {
        return salonRef(salonKey);
    }

    public final DatabaseReference getSalonSettingRef(String salonKey) {
        return salonSettingRef(salonKey);
    }

    /** constant/alarm_setting_types/salon. */
    public final DatabaseReference salonSettingRef() {
        return salonAlarmSettingTypesRef();
    }

    /** salons/{salonKey}/setting, read as SalonSetting. */
    public final DatabaseReference alarmProfileSettingRef(String salonKey) {
        return salonSettingRef(salonKey);
    }

    public final DatabaseReference discountChildRef(String salonKey) {
        return salonDiscountRef(salonKey);
    }

    public final DatabaseReference employeeSettingChildRef(String employeeKey) {
        return employeeSettingsRef(employeeKey);
    }

    /**
     * Returns the same salon_checkouts/{salonKey}/{checkoutKey} path as the other checkout
     * aliases.
     */
    public final DatabaseReference salonVisitCheckoutRef(String salonKey, String checkoutKey) {
        return salonCheckoutRef(salonKey, checkoutKey);
    }

    public final DatabaseReference getSalonCheckoutRef(String salonKey, String checkoutKey) {
        return salonCheckoutRef(salonKey, checkoutKey);
    }

    public final DatabaseReference getCheckoutRef(String salonKey, String checkoutKey) {
        return salonCheckoutRef(salonKey, checkoutKey);
    }

    public final DatabaseReference getCheckoutReference(String salonKey, String checkoutKey) {
        return salonCheckoutRef(salonKey, checkoutKey);
    }

    public final DatabaseReference checkoutsRef(String salonKey) {
        return salonCheckoutsRef(salonKey);
    }

    /**
     * Returns salon_services/{salonKey}, the salon's whole services node, not a name field.
     */
    public final DatabaseReference salonServiceNameRef(String salonKey) {
        return salonServiceRef(salonKey);
    }

    /** constant/system, parent of all_service_types. */
    public final DatabaseReference getServicesRef() {
        return systemRef;
    }

    public final DatabaseReference getEmployeeRef(String salonKey, String employeeKey) {
        return salonEmployeeRef(salonKey, employeeKey);
    }

    public final DatabaseReference getEmployeeReference(String salonKey, String employeeKey) {
        return salonEmployeeRef(salonKey, employeeKey);
    }

    public final DatabaseReference employeeChildValueRef(String salonKey, String employeeKey) {
        return salonEmployeeRef(salonKey, employeeKey);
    }

    /**
     * Returns salon_employees/{salonKey}, the list of employees, unlike the two-key variants
     * above.
     */
    public final DatabaseReference employeeChildRef(String salonKey) {
        return salonEmployeesRef(salonKey);
    }

    public final DatabaseReference getEmployeeSalesRef(String employeeKey) {
        return employeeSalesRef(employeeKey);
    }

    /**
     * Despite its name, this returns a plain DatabaseReference to employee_sales/{employeeKey}. No
     * ordering or range is applied.
     */
    public final DatabaseReference getEmployeeSalesQuery(String employeeKey) {
        return employeeSalesRef(employeeKey);
    }

    /**
     * Returns salon_sales/{salonKey} with no ordering or range.
     */
    public final DatabaseReference getSalonSalesQuery(String salonKey) {
        return salonSalesRef(salonKey);
    }

    public final DatabaseReference getSalonEventsQuery(String salonKey) {
        return salonEventsRef(salonKey);
    }

    public final DatabaseReference getEmployeeEventsQuery(String employeeKey) {
        return employeeEventsRef(employeeKey);
    }

    /**
     * The events of a customer, else of an employee, else of a salon, ordered by begin_at and, when
     * given, from beginAt to endAt (seconds). Null when no key is given.
     */
    public final Query getEventsTimeRangeQuery(String salonKey, Double beginAt, Double endAt, String employeeKey, String customerKey) {
        // A customer key takes priority over an employee key, and an employee key over a salon
        // key. For example, with customer "c1" and employee "e1", only customer_events/c1 is used.
        // A customer key that fails validation gives null rather than falling back to the employee
        // branch.
        DatabaseReference events = customerKey != null ? customerEventRef(customerKey)
                : employeeKey != null ? employeeEventsRef(employeeKey) : salonEventsRef(salonKey);
        if (events == null) {
            return null;
        }
        // Ordering by the begin_at child is what lets startAt and endAt below compare against
        // event start times.
        Query query = events.orderByChild("begin_at");
        if (beginAt != null) {
            // Each bound is applied on its own. With beginAt 100.0 and endAt 200.0, the query
            // keeps events whose begin_at lies from 100 to 200, bounds included. With only
            // beginAt, the range is open at the top.
            query = query.startAt(beginAt);
        }
        if (endAt != null) {
            query = query.endAt(endAt);
        }
        return query;
    }

    public final DatabaseReference getEventRef(String key) {
        return eventRef(key);
    }

    /** salon_events/{salonKey}. */
    public final DatabaseReference getEventsRef(String salonKey) {
        return salonEventsRef(salonKey);
    }

    /** customer_events. */
    public final DatabaseReference customerEventsRef() {
        // Returns the cached customer_events node, the same field as getCustomerEventsRef.
        return customerEventsRef;
    }

    public final DatabaseReference customerChildRef(String salonKey, String customerKey) {
        return salonCustomerRef(salonKey, customerKey);
    }

    /** salon_customers. */
    public final DatabaseReference customersRef() {
        // Returns the cached salon_customers node with no salon key, unlike
        // getCustomersReference(salonKey).
        return salonCustomersRef;
    }

    public final DatabaseReference getCustomersReference(String salonKey) {
        return salonCustomersRef(salonKey);
    }

    public final DatabaseReference customerNodeChildRef(String salonKey) {
        return salonCustomersRef(salonKey);
    }

    /**
     * The customer key goes to salonCustomerTicketRef. The result is
     * salon_customer_tickets/{current salon}/{customerKey}, with the salon taken from App.
     */
    public final DatabaseReference customerTicketRef(String customerKey) {
        return salonCustomerTicketRef(customerKey);
    }

    public final DatabaseReference getCustomerTicketsRef(String customerKey) {
        return salonCustomerTicketRef(customerKey);
    }

    public final DatabaseReference customerPrepaidsRef(String customerKey) {
        return salonCustomerPrepaidRef(customerKey);
    }

    public final DatabaseReference getCustomerPrepaidsRef(String customerKey) {
        return salonCustomerPrepaidRef(customerKey);
    }

    public final DatabaseReference getTicketMenusRef() {
        return currentSalonTicketMenusRef();
    }

    public final DatabaseReference salonTicketMenusGetter() {
        return currentSalonTicketMenusRef();
    }

    /**
     * The salon key becomes the child of salon_prepaid_menus, giving
     * salon_prepaid_menus/{salonKey}.
     */
    public final DatabaseReference getPrepaidMenusRef(String salonKey) {
        return salonPrepaidMenuRef(salonKey);
    }

    public final DatabaseReference prepaidMenuRef(String salonKey) {
        return salonPrepaidMenuRef(salonKey);
    }

    public final DatabaseReference memoChildRef(String key) {
        return memoRef(key);
    }

    /** employee_breaktimes/{employeeKey}. */
    public final DatabaseReference memberRef(String employeeKey) {
        return employeeBreaktimesRef(employeeKey);
    }

    /**
     * This one-argument overload returns the employee's whole breaktimes node. The two-argument
     * overload returns a single breaktime.
     */
    public final DatabaseReference employeeBreaktimeRef(String employeeKey) {
        return employeeBreaktimesRef(employeeKey);
    }

    public final DatabaseReference breaktimeRef(String employeeKey, String breaktimeKey) {
        return employeeBreaktimeRef(employeeKey, breaktimeKey);
    }

    public final DatabaseReference getReceiptRef(String key) {
        return receiptRef(key);
    }

    /**
     * getPopCardRef and oneTimePopCardRef both return constant/employee_one_time_pop_card, as
     * getEmployeeOneTimePopCardRef does.
     */
    public final DatabaseReference getPopCardRef() {
        return employeeOneTimePopCardRef;
    }

    public final DatabaseReference oneTimePopCardRef() {
        return employeeOneTimePopCardRef;
    }

    public final DatabaseReference getUnreadNotiCountRef(String employeeKey) {
        return employeeUnreadNotiCountRef(employeeKey);
    }

    /**
     * Forwards to employeePermissionRef, so it logs the resolved path on each call as well.
     */
    public final DatabaseReference getEmployeePermissionRef() {
        return employeePermissionRef();
    }

    public final DatabaseReference salonAlarmChildRef(String salonKey) {
        return salonAlarmsRef(salonKey);
    }

    public final DatabaseReference alarmProfileSettingTypesGetter() {
        return alarmProfileSettingTypesRef;
    }

    /**
     * Reads the current salon from App on each call, through integratedProfileThumbsRef.
     */
    public final DatabaseReference integratedProfileThumbsRootRef() {
        return integratedProfileThumbsRef();
    }

    public final DatabaseReference allServiceTypesGetter() {
        return allServiceTypesRef;
    }

    public final DatabaseReference getAllServiceTypesRootRef() {
        return allServiceTypesRef;
    }

    /**
     * Forwards to expertsRef, giving constant/system/experts.
     */
    public final DatabaseReference getExpertsRef() {
        return expertsRef();
    }

    public final DatabaseReference joinSalonNamesGetter() {
        return joinSalonNamesRef;
    }

    public final DatabaseReference getAppNoticeLinksRef() {
        return salonAppNoticeLinksRef;
    }

    /**
     * Returns the cached salon_app_notice_links node, the same field as getAppNoticeLinksRef.
     */
    public final DatabaseReference getNotices() {
        return salonAppNoticeLinksRef;
    }

    /**
     * The locale becomes the child key: constant/upcomming_feature_msg/{locale}.
     */
    public final DatabaseReference upcommingFeatureMsgChildRef(String locale) {
        return upcommingFeatureMsgRef(locale);
    }

    public final DatabaseReference getEmployeeExternalAlarmRef(String employeeKey, ChannelType type) {
        return employeeExternalAlarmSettingRef(employeeKey, type);
    }

    /** The month sums of an employee, keyed "yyyyMM". */
    public final DatabaseReference getEmployeeCheckoutSumRef(String employeeKey) {
        return employeeMonthCheckoutSumsRef(employeeKey);
    }

    /** The day sums of an employee in one month. */
    public final DatabaseReference getEmployeeCheckoutSum(String employeeKey, String yearMonthID) {
        return employeeDayCheckoutSumRef(employeeKey, yearMonthID);
    }

    /** The day sums of a salon in one month. */
    public final DatabaseReference getRevenueByDate(String salonKey, String yearMonthID) {
        return salonDayCheckoutSumRef(salonKey, yearMonthID);
    }

    /**
     * Forwards to salonWeekCheckoutSumRef, giving
     * stat/salon_checkout_sums/{salonKey}/week/{yearMonthID}.
     */
    public final DatabaseReference salonWeeklyCheckoutSumRef(String salonKey, String yearMonthID) {
        return salonWeekCheckoutSumRef(salonKey, yearMonthID);
    }

    /**
     * Forwards to employeeWeekCheckoutSumRef, giving
     * stat/employee_checkout_sums/{employeeKey}/week/{yearMonthID}.
     */
    public final DatabaseReference employeeWeeklyCheckoutSumRef(String employeeKey, String yearMonthID) {
        return employeeWeekCheckoutSumRef(employeeKey, yearMonthID);
    }

    /**
     * Returns prepaid_logs/{key}, built on the node cached in the constructor.
     */
    public final DatabaseReference prepaidLogs(String key) {
        return prepaidLogRef(key);
    }

    /**
     * Returns ticket_logs/{key}, built on the node cached in the constructor.
     */
    public final DatabaseReference ticketLogs(String key) {
        return ticketLogRef(key);
    }

    /** fund_logs/{customerKey}. */
    public final DatabaseReference pointLogs(String key) {
        return fundLogRef(key);
    }

    /**
     * Reads the signed-in user from FirebaseAuth on each call. It can differ from the uid that the
     * static block captured when the class loaded, and it is null when nobody is signed in.
     */
    public final FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }
}
