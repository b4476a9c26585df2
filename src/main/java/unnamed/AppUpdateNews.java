package unnamed;

public interface AppUpdateNews {

    String getLanguage();

    String getText();
}
