/**
 * Stand-in for RongCloud IMKit's SubConversationListFragment (not served): the conversation list
 * for the types its URI names.
 */
package io.rong.imkit.fragment;

/**
 * Adds nothing here; IMKit's version lists one folded type's conversations.
 */
public class SubConversationListFragment extends ConversationListFragment {
}
