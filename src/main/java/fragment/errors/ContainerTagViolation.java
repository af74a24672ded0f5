package fragment.errors;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

/**
 * 描述使用 {@code <fragment>} 标签添加 Fragment 的违规
 */
public final class ContainerTagViolation extends Violation {

    /**
     * Kept alongside the fragment; the message built below already names both objects through
     * their toString.
     */
    private final ViewGroup parentContainer;

    /**
     * @param parentContainer 要使用 FragmentTag 标签添加 Fragment 的容器
     * */
    public ContainerTagViolation(Fragment fragment, ViewGroup parentContainer){
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + parentContainer);
        this.parentContainer = parentContainer;
    }
}
