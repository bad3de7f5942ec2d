/*
 * Checks that LoggingEventProperty rows written with the entity's own ActiveRecord insert can be
 * read back, filtered by event and ordered by key. A small Spring Boot app scans this package for
 * BaseMapper interfaces, so the nested mapper supplies the mapper that the ActiveRecord calls run
 * through.
 */
package cn.zalrabex.util.domain;

import static org.junit.jupiter.api.Assertions.*;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;

/** Rows of logging_event_property through MyBatis-Plus ActiveRecord on in-memory H2 (schema.sql). */
@SpringBootTest(classes = LoggingEventPropertyTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class LoggingEventPropertyTest {

    /**
     * Keeps component and mapper scanning inside this test's package.
     */
    @SpringBootApplication
    @MapperScan(basePackageClasses = LoggingEventPropertyTest.class, markerInterface = BaseMapper.class)
    static class App {}

    /**
     * Without a mapper for the entity, ActiveRecord calls such as insert and selectList have
     * nothing to run against.
     */
    interface LoggingEventPropertyMapper extends BaseMapper<LoggingEventProperty> {}

    @Test
    void rowsWrittenAndReadPerEvent() {
        assertTrue(new LoggingEventProperty().setEventId(1L).setMappedKey("user").setMappedValue("u1").insert());
        assertTrue(new LoggingEventProperty().setEventId(1L).setMappedKey("org").setMappedValue("o1").insert());
        // A row of another event, so the event_id filter must actually exclude something.
        assertTrue(new LoggingEventProperty().setEventId(2L).setMappedKey("user").setMappedValue("u2").insert());
        List<LoggingEventProperty> rows = new LoggingEventProperty()
                .selectList(Wrappers.<LoggingEventProperty>query().eq("event_id", 1L).orderByAsc("mapped_key"));
        // Ordering by mapped_key puts org before user, and event 2's row must be absent.
        assertEquals(List.of("1 org=o1", "1 user=u1"),
                rows.stream().map(r -> r.getEventId() + " " + r.getMappedKey() + "=" + r.getMappedValue()).toList());
    }
}
