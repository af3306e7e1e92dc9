package model;

/**
 * An analytics event, sent to the server as the JSON of its fields.
 */
public abstract class Event {
}
