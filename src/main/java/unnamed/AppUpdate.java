package unnamed;

import java.util.List;

public interface AppUpdate {

    Long getId();

    String getName();

    Long getSize();

    List<? extends AppUpdateNews> getNews();

    boolean getIsIgnored();

    void setIsIgnored(boolean isIgnored);
}
