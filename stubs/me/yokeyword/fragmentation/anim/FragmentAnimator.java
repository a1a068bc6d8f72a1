/** Stand-in for Fragmentation's FragmentAnimator (not served): names a set of transition animations; none are played. */
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
