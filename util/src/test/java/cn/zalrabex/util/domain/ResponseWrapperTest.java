package cn.zalrabex.util.domain;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Test;

/** ResponseWrapper written by Jackson; MappingBase over the wrappers. */
class ResponseWrapperTest {

    record Dto(String name) {}

    static final Dto A = new Dto("a"), B = new Dto("b");

    static final ObjectMapper JSON = new ObjectMapper();

    // Maps a DTO to its name.
    static final MappingBase<Dto, String> MAPPING = new MappingBase<>() {
        public String toDomain(Dto dto) { return dto == null ? null : dto.name(); }
        public Dto toDto(String domain) { return null; }
        public List<String> toDomain(List<Dto> dtos) { return null; }
        public List<Dto> toDto(List<String> domains) { return null; }
    };

    @Test
    void writtenAsObjectOrArrayAndMapped() throws Exception {
        assertEquals("{\"name\":\"a\"}", JSON.writeValueAsString(new ResponseWrapper<Dto>().setDto(A)));
        assertEquals("[{\"name\":\"a\"},{\"name\":\"b\"}]", JSON.writeValueAsString(new ResponseWrapper<Dto>().setList(List.of(A, B))));
        assertEquals("b", MAPPING.toDomain(new ResponseWrapper<Dto>().setList(List.of(B, A))));
        assertEquals("a", MAPPING.toDomain(new RequestWrapper<Dto>().setDto(A)));
        assertEquals("b", MAPPING.toDomain(new RequestWrapper<Dto>().setList(List.of(B, A))));
    }

    @Test
    void arrayModeRules() throws Exception {
        // A one-element list stays an array in JSON but is also the dto.
        ResponseWrapper<Dto> one = new ResponseWrapper<Dto>().setList(List.of(A));
        assertEquals("[{\"name\":\"a\"}]", JSON.writeValueAsString(one));
        assertSame(A, one.getDto());
        // add() switches to array mode.
        ResponseWrapper<Dto> added = new ResponseWrapper<Dto>().add(A).add(B);
        assertEquals("[{\"name\":\"a\"},{\"name\":\"b\"}]", JSON.writeValueAsString(added));
        assertEquals("a", MAPPING.toDomain(added));
        // An empty list falls back to the dto.
        assertEquals("a", MAPPING.toDomain(new ResponseWrapper<Dto>().setDto(A).setList(List.of())));
        // set() takes a list as the array, anything else as the dto.
        assertEquals("[{\"name\":\"b\"},{\"name\":\"a\"}]", JSON.writeValueAsString(new ResponseWrapper<Dto>().set(List.of(B, A))));
        assertEquals("{\"name\":\"a\"}", JSON.writeValueAsString(new ResponseWrapper<Dto>().set(A)));
        // an array too is the list, and a single dto takes more with add().
        assertEquals("b", MAPPING.toDomain(new ResponseWrapper<Dto>().set(new Dto[]{B, A})));
        assertEquals("[{\"name\":\"a\"},{\"name\":\"b\"}]", JSON.writeValueAsString(new ResponseWrapper<Dto>().setDto(A).add(B)));
    }
}
