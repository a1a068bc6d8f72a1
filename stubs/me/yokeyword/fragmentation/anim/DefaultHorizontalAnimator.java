/** Stand-in for Fragmentation's DefaultHorizontalAnimator (not served): the horizontal slide set; not played. */
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
