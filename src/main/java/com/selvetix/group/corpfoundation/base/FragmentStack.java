/*
 * Tracks Fragment instances in push order, with index 0 the oldest and the last element the one on
 * top. Lookups go by instance, by exact runtime class or by index, and every pop variant ends in
 * popFragmentFromStack and then remove. Every method except size takes the one lock object;
 * because Java monitors are reentrant, methods that call each other while holding it, such as pop
 * calling popFragmentFromStack, do not deadlock.
 */
package com.selvetix.group.corpfoundation.base;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.List;
import java.util.Stack;

public class FragmentStack {

    private Stack<Fragment> stack;


    private final Object lock = new Object();

    public FragmentStack() {
        stack = new Stack<>();
    }

    /**
     * Returns a new list without null entries, so callers can iterate it while the stack itself is
     * changed.
     */
    public List<Fragment> all() {
        synchronized (lock) {
            return Stream.of(stack)
                    .filter(fr -> fr != null)
                    .toList();
        }
    }

    /**
     * 获取当前正显示的Fragment
     *
     * @return The current fragment or null
     */
    public Fragment curr() {
        synchronized (lock) {
            Fragment fragment;
            try {
                // lastElement throws on an empty stack; the catch turns that into null.
                fragment = stack.lastElement();
            } catch (Exception e) {
                fragment = null;
            }
            return fragment;
        }
    }

    /**
     * 判断目标fragment是否已存在
     *
     * @param target not null.
     * @param <A>    Fragment type
     * @return true if found it.
     */
    public <A extends Fragment> boolean exist(A target) {
        synchronized (lock) {
            if (target == null) {
                return false;
            }
            if (Stream.of(stack).filter(fr -> fr != null && fr.equals(target)).count() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断id指定的Fragment是否已存在
     *
     * @param id id of fragment
     * @return true if found.
     */
    public <A extends Fragment> boolean exist4Class(@NonNull Class<A> id) {
        synchronized (lock) {
            // Compares exact runtime classes, so a subclass instance does not count: if only a
            // subclass of A is stacked, exist4Class(A.class) is false.
            if (Stream.of(stack)
                    .filter(fr -> fr != null && fr.getClass().equals(id))
                    .count() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断id在此Stack只出现的次数
     *
     * @param id id of fragment
     * @return int
     */
    public <A extends Fragment> int existCount4Class(@NonNull Class<A> id) {
        synchronized (lock) {
            // The long count is narrowed to int; one instance pushed twice counts twice.
            return (int) Stream.of(stack)
                    .filter(fr -> fr != null && fr.getClass().equals(id))
                    .count();
        }
    }


    /**
     * 获取指定索引处的Fragment
     *
     * @param index >=0
     * @return the fragment or null,
     */
    public Fragment get(int index) {
        synchronized (lock) {
            if (index >= 0 && !stack.empty() && index < stack.size()) {
                // Index 0 is the bottom and size() - 1 the top; any index outside that range,
                // including negatives, gives null.
                return stack.get(index);
            }
            return null;
        }
    }

    /**
     * 根据name查找Fragment
     *
     * @param name not null, name of fragment
     * @return Return the first fragment or null if nothing is found.
     */
    public <A extends Fragment> A get(@NonNull Class<A> name) {
        synchronized (lock) {
            // Scans from the bottom, so with several instances of the class the oldest one is
            // returned.
            Optional<Fragment> fragment = Stream.of(stack)
                    .filter(fr -> fr != null && fr.getClass().equals(name))
                    .findFirst();
            if (fragment != null && fragment.isPresent()) {
                try {
                    // The filter has already matched the exact class, so this unchecked cast to A
                    // holds.
                    return (A) fragment.get();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * 获取当前正显示的Fragment索引
     *
     * @return 如果Stack是空，直接返回-1，否则返回当前正显示Fragment索引值（>=0），如果都找不到则返回-1。
     */
    public int indexOf() {
        synchronized (lock) {
            Fragment fragment = curr();
            if (fragment == null || stack.empty() || !stack.contains(fragment)) {
                return -1;
            }
            // indexOf finds the first equal entry from the bottom, so if the top instance was also
            // pushed earlier, as in [A, B, A], the result is 0, not 2.
            return stack.indexOf(fragment);
        }
    }

    /**
     * 获取目标Fragment对象在Stack中的位置
     *
     * @param fragment 目标Fragment
     * @param <A>      Fragment type
     * @return 如果Stack是空，直接返回-1，否则返回目标Fragment索引值（>=0），如果都找不到则返回-1。
     */
    public <A extends Fragment> int indexOf(@NonNull A fragment) {
        synchronized (lock) {
            if (stack.empty() || !stack.contains(fragment)) {
                return -1;
            }
            return stack.indexOf(fragment);
        }
    }

    /**
     * 根据目标Fragment类名获取其在Stack中的位置
     *
     * @param id fragment的类名
     * @return 如果Stack是空，直接返回-1，否则返回目标Fragment索引值（>=0），如果都找不到则返回-1。
     */
    public <A extends Fragment> int indexOf4Class(Class<A> id) {
        synchronized (lock) {
            if (id == null) {
                return -1;
            }
            Fragment fragment = get(id);
            if (fragment == null || stack.empty() || !stack.contains(fragment)) {
                return -1;
            }
            // Reports the position of the oldest instance of the class, because get(Class) returns
            // that one.
            return stack.indexOf(fragment);
        }
    }

    /**
     * 根据类名获取栈中该类所有的实例
     *
     * @param id fragment的类
     * @return 返回该类的所有实例化对象
     */
    public List<Fragment> list(@NonNull Class<Fragment> id) {
        synchronized (lock) {
            return Stream.of(stack)
                    .filter(fr -> fr != null && fr.getClass().equals(id))
                    .toList();
        }
    }

    /**
     * 弹出Stack栈顶的元素
     *
     * @return The top fragment or null
     */
    public Fragment pop() {
        synchronized (lock) {
            if (stack.empty()) {
                return null;
            }
            // Removal goes by value through remove, which takes out the first equal entry from the
            // bottom.
            Fragment f = stack.peek();
            return pop(f);
        }
    }

    /**
     * 获取指定索引处的Fragment,并从Stack移除此Fragment
     *
     * @param index >=0
     * @return 目标Fragment或者null
     */
    public Fragment pop(int index) {
        synchronized (lock) {
            if (index >= 0 && !stack.empty() && index < stack.size()) {
                // The index only selects the instance; the removal itself is by value, as with the
                // other pops.
                return pop(stack.get(index));
            }
            return null;
        }
    }

    public Fragment pop(Fragment fragment) {
        synchronized (lock) {
            return popFragmentFromStack(fragment);
        }
    }

    /**
     * 根据类名弹出指定Fragment
     *
     * @param fragmentClass Fragment类
     * @return 被弹出的Fragment或者null
     */
    public <A extends Fragment> Fragment pop(@NonNull Class<A> fragmentClass) {
        synchronized (lock) {
            // With no instance of the class, get returns null and the pop changes nothing and
            // returns null.
            return pop(get(fragmentClass));
        }
    }

    /**
     * 清除当前Stack所有Fragment
     */
    public void popAll() {
        synchronized (lock) {
            // Works from the snapshot returned by all(), so removing entries does not disturb the
            // list being walked.
            List<Fragment> list = all();
            if (list == null || list.isEmpty()) {
                return;
            }
            Stream.of(list)
                    .forEach(fr -> popFragmentFromStack(fr));
        }
    }

    /**
     * 清除参数list所有Fragment
     */
    public void popAll(List<Fragment> list) {
        synchronized (lock) {
            if (list == null || list.isEmpty()) {
                return;
            }
            Stream.of(list)
                    .forEach(fr -> popFragmentFromStack(fr));
        }
    }

    /**
     * 清除除指定{@code fragment}外的所有Fragment
     *
     * @param fragment 指定Fragment实例
     */
    public <A extends Fragment> void popAllExcept(@NonNull A fragment) {
        synchronized (lock) {
            // Keeps every entry equal to fragment, so duplicates of it stay; all other entries,
            // nulls included, are handed to popAll.
            List<Fragment> list = Stream.of(stack)
                    .filter(fr -> fr == null || !fr.equals(fragment))
                    .toList();
            popAll(list);
        }
    }

    /**
     * 清除Stack中直到遇到目标Fragment为止
     *
     * @param fragment 目标Fragment
     */
    public <A extends Fragment> void popAllUntilTheOne(A fragment) {
        synchronized (lock) {
            // The exist check guarantees the target is in the stack, so popping the top repeatedly
            // must reach it; for [A, B, C] with target A, C and then B are removed and A is left
            // on top.
            if (exist(fragment)) {
                while (true) {
                    Fragment fr = curr();
                    if (fragment != null && fr.equals(fragment)) {
                        break;
                    }
                    pop(fr);
                }
            }
        }
    }

    /**
     * 清除Stack中直到遇到指定Fragment类名位置为止
     *
     * @param id Fragment类名
     */
    public <A extends Fragment> void popAllUntilTheOneClass(@NonNull Class<A> id) {
        synchronized (lock) {
            if (exist4Class(id)) {
                while (true) {
                    Fragment fr = curr();
                    // Stops at the topmost instance of the class; entries below it are kept.
                    if (fr != null && fr.getClass().equals(id)) {
                        break;
                    }
                    pop(fr);
                }
            }
        }
    }

    public Fragment popFragmentFromStack(Fragment fragment) {
        synchronized (lock) {
            // Returns its argument whether or not it was found and removed.
            remove(fragment);
            return fragment;
        }
    }

    /**
     * 获取正显示Fragment前一位置的Fragment
     *
     * @return Null if not found.
     */
    public Fragment pre() {
        synchronized (lock) {
            // For [A, B, C] the top index is 2 and B is returned; with one entry or none the index
            // becomes -1 or -2 and get returns null.
            return get(indexOf() - 1);
        }
    }

    /**
     * 在当前Stack的栈顶位置加入一个Fragment
     *
     * @param fragment 要加入的Fragment
     */
    public <A extends Fragment> void push(@NonNull A fragment) {
        synchronized (lock) {
            stack.push(fragment);
        }
    }

    /**
     * 从Stack中移除指定的fragment实例
     *
     * @param fragment 要移除的Fragment
     */
    public void remove(Fragment fragment) {
        synchronized (lock) {
            // Absent or null fragments leave the stack unchanged; Stack.remove drops only the
            // first equal entry.
            if (stack.empty() || !stack.contains(fragment)) {
                return;
            }
            try {
                stack.remove(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int size() {
        return stack.size();
    }
}
