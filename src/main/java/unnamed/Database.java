package unnamed;

public interface Database {
}
