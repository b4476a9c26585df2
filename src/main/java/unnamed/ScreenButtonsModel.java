/*
 * Empty model type; ScreenButtonsBindingImpl.setModel stores it but binds nothing from it.
 */
package unnamed;

public class ScreenButtonsModel {
}
