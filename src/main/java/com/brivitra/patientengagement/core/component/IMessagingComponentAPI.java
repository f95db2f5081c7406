package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

/**
 * API for creating views and fragments for MyChart Messaging
 */
public interface IMessagingComponentAPI extends IComponentAPI {

    /**
     * @param patientContext with authentication metadata
     * @param context        the calling context
     * @return a new MyChart Web Messaging fragment
     */
    MyChartWebViewFragment createMessagingWebFragment(PatientContext patientContext, Context context);

    /**
     * Checks access to MyChart Messaging.
     *
     * @param patientContext an authenticated PatientContext
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkMessagingAccess(PatientContext patientContext);

    /**
     * Checks access to encounter-specific messaging.
     *
     * @param encounterContext EncounterContext with authentication and encounter metadata
     * @return {@link ComponentAccessResult}
     */
    ComponentAccessResult checkEncounterMessagingAccess(EncounterContext encounterContext);

    /**
     * Builds a bundle of arguments to pass to MyChartWebFragment.
     *
     * @param patientContext {@link PatientContext}
     * @param baseUrl        (optional) The base url from where to pick up the rest of the URL.
     * @return Bundle of arguments for messaging.
     */
    Bundle buildMessagingArgs(PatientContext patientContext, String baseUrl);

    /**
     * Builds a bundle of arguments to pass to MyChartWebFragment for composing a message.
     *
     * @param patientContext                {@link PatientContext}
     * @param baseUrl                       (optional) The base url from where to pick up the rest of the URL.
     * @param baseInboxTopicIdForFiltering  Topic ID used for filtering
     * @param isSharePoint                  Whether or not the message should be treated 'secure'
     * @param sharePointTopicIdForFiltering Topic ID used for filtering
     * @return Bundle of arguments for the composed message
     */
    Bundle buildComposeMessageArgs(PatientContext patientContext, String baseUrl, String baseInboxTopicIdForFiltering, boolean isSharePoint, String sharePointTopicIdForFiltering);

    /**
     * Creates Messaging fragment for a topic.
     *
     * @param patientContext with the proper authentication contexts
     * @param context        the android {@link Context} from which this is called
     * @param topicId        the topic id of this component
     * @return a new MyChart Web Messaging fragment
     */
    MyChartWebViewFragment createMessagingWebFragmentForTopic(PatientContext patientContext, Context context, String topicId);

    /**
     * Creates a bundle of arguments for a message thread, meant for passing to the MyChartWebViewFragment.
     *
     * @param patientContext   {@link PatientContext}
     * @param threadId         The message thread ID.
     * @param threadCategoryId The type of message.
     * @return Bundle of arguments for a message thread.
     */
    Bundle buildMessageThreadArgs(PatientContext patientContext, String threadId, String threadCategoryId);

    /**
     * Creates a bundle of arguments to pass into MyChartWebViewFragment for the given IMessageProvider.
     *
     * @param patientContext   {@link PatientContext}
     * @param messageProvider  IMessageProvider object
     * @return A bundle of arguments for the IMessageProvider
     */
    Bundle buildMessageArgsForProvider(PatientContext patientContext, IMessageProvider messageProvider);

    /**
     * Builds a bundle of arguments to pass to MyChartWebFragment for launching a reply view.
     *
     * @param patientContext       {@link PatientContext}
     * @param baseUrl              (optional) The base url from where to pick up the rest of the URL.
     * @param urlArgs              A string of url arguments.
     * @return Bundle of arguments for the reply
     */
    Bundle buildReplyArgs(PatientContext patientContext, String baseUrl, String urlArgs);

    /**
     * Creates a message WebFragment for the IMessageProvider.
     *
     * @param patientContext  {@link PatientContext}
     * @param context         the android {@link Context} from which this is called
     * @param messageProvider contains url param values
     * @return a new messaging fragment
     */
    MyChartWebViewFragment createMessageWebFragmentForProvider(PatientContext patientContext, Context context, IMessageProvider messageProvider);

    /**
     * @param patientContext {@link PatientContext}
     * @param context        the android {@link Context} from which this is called
     * @return a new MessagingInbox Fragment.
     */
    MyChartWebViewFragment createMessagingInboxFragment(PatientContext patientContext, Context context);

    /**
     * @param patientContext {@link PatientContext}
     * @param context        the android {@link Context} from which this is called
     * @return a new Compose Message Fragment.
     */
    MyChartWebViewFragment createNewMessageWebFragment(PatientContext patientContext, Context context);

    /**
     * @param patientContext {@link PatientContext}
     * @param context the android {@link Context} from which this is called
     * @return a new MyChart Messaging WebFragment
     */
    MyChartWebViewFragment createMyChartMessagingWebFragment(PatientContext patientContext, Context context);

    /**
     * @param encounterContext {@link EncounterContext}
     * @param context          the android {@link Context} from which this is called
     * @param topicId          the tab topic Id of this component
     * @return a new Messaging Fragment for a specific encounter.
     */
    MyChartWebViewFragment createEncounterMessagingFragment(EncounterContext encounterContext, Context context, String topicId);


    /**
     * Provides data needed to message a provider
     */
    interface IMessageProvider {

        /**
         * @return provider Id
         */
        String getId();

        /**
         * @return is provider Id encrypted
         */
        boolean isIdEncrypted();

        /**
         * @return provider name
         */
        String getName();

        /**
         * @return provider photo URL
         */
        String getPhotoUrl();

        /**
         * @return PCP type
         */
        String getPcpType();

        /**
         * @return boolean whether it's the primary care provider
         */
        boolean isPcp();

        /**
         * @return PEOrganizationInfo for the message
         */
        PEOrganizationInfo getPEOrganizationForMessage();

        /**
         * @return out of contact end date
         */
        Date getOutOfContactEndDate();

    }
}
