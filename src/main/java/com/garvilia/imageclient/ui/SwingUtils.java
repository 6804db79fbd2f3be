package com.garvilia.imageclient.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.Objects;

/**
 * Helpers for finding components inside containers built by a look and feel.
 */
public class SwingUtils {

    /**
     * Returns the first descendant of container, depth first, that is of the given type and whose
     * get&lt;property&gt;() equals value, or null when none is. Components without that getter are
     * passed over.
     */
    public static <T extends Component> T getDescendantOfType(Class<T> type, Container container,
            String property, Object value) {

        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                try {
                    if (Objects.equals(component.getClass().getMethod("get" + property).invoke(component), value)) {
                        return type.cast(component);
                    }
                } catch (ReflectiveOperationException ex) {
                    // no such getter: not a match
                }
            }
            if (component instanceof Container) {
                T found = getDescendantOfType(type, (Container) component, property, value);

                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
