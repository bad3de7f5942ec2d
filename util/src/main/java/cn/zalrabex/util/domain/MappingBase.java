package cn.zalrabex.util.domain;

import java.util.List;

/**
 * Two-way mapper between a DTO type D and a domain type E, for single values and for lists.
 */
public interface MappingBase<D, E> {
    /**
     * Convert D type to E type
     * @param dto
     * @return
     */
    E toDomain(D dto);
    
    /**
     * Convert RequestWrapper<DTO> to domain
     * @param dto
     * @return
     */
    default E toDomain(RequestWrapper<D> dto){
        return toDomain(dto.get());
    }
    
    /**
     * Convert ResponseWrapper<DTO> to domain
     * @param dto
     * @return
     */
    default E toDomain(ResponseWrapper<D> dto){
        // Only the value from get() is mapped, so a non-empty array response yields just its first
        // element.
        return toDomain(dto.get());
    }
    
    /**
     * Convert E type to D type
     * @param domain
     * @return
     */
    D toDto(E domain);
    
    /**
     * Convert List<D> to List<E>
     * @param dtos
     * @return
     */
    List<E> toDomain(List<D> dtos);
    
    /**
     * Convert List<E> to List<D>
     * @param domains
     * @return
     */
    List<D> toDto(List<E> domains);
}
