/*
 * Wraps a greenDAO QueryBuilder so ordering and listing can be chained on it, and gives a
 * one-element Stream of itself for stream-style use.
 */
package unnamed;

import com.annimon.stream.Stream;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class EntityQuery {

    public final QueryBuilder<?> builder;

    public EntityQuery(QueryBuilder<?> builder) {
        this.builder = builder;
    }

    public EntityQuery orderBy(Property property) {
        // Each call adds a further ascending key, so the first call sets the primary order.
        builder.orderAsc(property);
        return this;
    }

    public List list() {
        return builder.list();
    }

    public Stream<EntityQuery> queryBuilder() {
        return Stream.of(this);
    }
}
