package fragment.errors;

import androidx.fragment.app.Fragment;

/**
 * 描述 Fragment 状态违规
 */
public final class FragmentStateViolation extends FragmentViolation {

    /**
     * Forwards fragment and message unchanged; holds no state of its own.
     */
    public FragmentStateViolation(Fragment fragment, String message) {
        super(fragment, message);
    }
}
