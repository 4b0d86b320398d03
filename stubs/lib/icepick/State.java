// Stands in for Icepick's icepick.State (frankiesardo:icepick, not served here): marks a field
// whose value Icepick.saveInstanceState / restoreInstanceState keep in the instance-state Bundle.
// Kept at run time, because this stand-in finds the fields by reflection instead of generated
// $$Icepick injectors.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
