/*
 * Models one home feed item that Gson reads, and picks its concrete class while reading. The
 * class-level adapter factory parses each item into a JSON tree and checks its TopicID. Items of
 * topic 15 go to the NotificationPreferencesFeedItem adapter, and all others go to the default
 * FeedItem adapter. Writing goes only through the default FeedItem adapter.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One item of the home feed: its topic, its text and the link its action follows. Items of the
 * notification-preferences topic are read as NotificationPreferencesFeedItem.
 */
@JsonAdapter(FeedItem.TopicTypeAdapterFactory.class)
public class FeedItem {
    /**
     * This is the TopicID value that makes the adapter build a NotificationPreferencesFeedItem
     * instead of a plain FeedItem.
     */
    public static final int NOTIFICATION_PREFERENCES_TOPIC = 15;

    @SerializedName("TopicID")
    private int _topicId;
    @SerializedName("Title")
    private String _title;
    @SerializedName("Link")
    private String _link;
    /** The organization the item comes from when it is not the user's own. */
    @SerializedName("CareEverywhereInformation")
    private PEOrganizationInfo _careEverywhereInformation;

    public int getTopicId() {
        return _topicId;
    }

    public String getTitle() {
        return _title;
    }

    public String getLink() {
        return _link;
    }

    public PEOrganizationInfo getCareEverywhereInformation() {
        return _careEverywhereInformation;
    }

    static class TopicTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // This asks Gson for the FeedItem adapter it would use without this factory, so
            // reading a plain item does not come back here and loop.
            TypeAdapter<FeedItem> plain = gson.getDelegateAdapter(this, TypeToken.get(FeedItem.class));
            // This adapter reads the subclass's Email and Phone along with the fields it inherits
            // from FeedItem.
            TypeAdapter<NotificationPreferencesFeedItem> notificationPreferences = gson.getAdapter(NotificationPreferencesFeedItem.class);
            TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
            // The unchecked cast holds only because the factory is reached through the
            // @JsonAdapter on FeedItem, where T is FeedItem. The factory ignores the requested
            // type.
            return (TypeAdapter<T>) new TypeAdapter<FeedItem>() {
                @Override
                public void write(JsonWriter out, FeedItem value) throws IOException {
                    plain.write(out, value);
                }

                @Override
                public FeedItem read(JsonReader in) throws IOException {
                    // The whole item is read into a tree first, so TopicID can be checked wherever
                    // it sits among the fields. The chosen adapter then parses the same tree.
                    JsonElement item = tree.read(in);
                    // Non-object items and items without TopicID fall to the plain adapter. For
                    // example, {"TopicID":15,"Email":"…"} becomes a
                    // NotificationPreferencesFeedItem, while {"TopicID":3} becomes a FeedItem.
                    boolean notification = item.isJsonObject() && item.getAsJsonObject().has("TopicID")
                            && item.getAsJsonObject().get("TopicID").getAsInt() == NOTIFICATION_PREFERENCES_TOPIC;
                    return notification ? notificationPreferences.fromJsonTree(item) : plain.fromJsonTree(item);
                }
            };
        }
    }
}
