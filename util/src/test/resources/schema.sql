create table logging_event_property (event_id bigint, mapped_key varchar(254), mapped_value varchar(1024));
