package fragment.errors;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

/**
 * 描述 Fragment 违规
 */
public abstract class FragmentViolation extends Violation{

    /**
     * Abstract, so only subclasses such as FragmentStateViolation are ever constructed.
     */
    public FragmentViolation(Fragment fragment, String message) {
        super(fragment, message);
    }
}
