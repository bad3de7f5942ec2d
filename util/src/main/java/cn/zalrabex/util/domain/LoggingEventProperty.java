package cn.zalrabex.util.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A <code>LoggingEventProperty</code> instances
 * maps the properties of the MDC for a given logging event.
 */
@Data
@Accessors(chain = true)
@TableName("logging_event_property")
public class LoggingEventProperty extends Model<LoggingEventProperty> implements Serializable {

    /**
     * Links the row to its logging event; one event may own many rows, one per MDC key.
     */
    @TableField("event_id")
    private Long eventId;
    @TableField("mapped_key")
    private String mappedKey;
    @TableField("mapped_value")
    private String mappedValue;
}
