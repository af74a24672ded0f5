package fragment.errors;

import androidx.fragment.app.Fragment;

/**
 * Fragment 目标违规
 */
public final class FragmentTargetViolation extends FragmentViolation {
    /**
     * Forwards fragment and message unchanged; holds no state of its own.
     */
    public FragmentTargetViolation(Fragment fragment, String message) {
        super(fragment, message);
    }
}
